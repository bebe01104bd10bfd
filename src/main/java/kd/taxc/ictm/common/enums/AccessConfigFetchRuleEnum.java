/*
 * Maps a declaration-form purpose code plus an access-project code to a fetch-rule code. Each
 * constant either covers every project of its purpose (null list, flag true) or names an explicit
 * project list. Both static lookups scan values() in declaration order, so where constants share a
 * purpose the first match decides.
 */
package kd.taxc.ictm.common.enums;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum AccessConfigFetchRuleEnum {

    /**
     * Flag true always comes with a null list here, and false with a non-null list. The lookups
     * read the list only when the flag is false, so they rely on that pairing.
     */
    RULE_RPTM_RPTF_001("RPT", Stream.of("JYLX01", "JYLX02", "JYLX03", "JYLX04", "JYLX05", "JYLX06").collect(Collectors.toList()), false, "RULE-RPTM-RPTF-001"),
    RULE_RPTM_RPTF_002("RPT", Stream.of("JYLX07").collect(Collectors.toList()), false, "RULE-RPTM-RPTF-002"),
    RULE_RPTM_RPTF_003("NRPT", null, true, "RULE-RPTM-RPTF-003"),
    RULE_RPTM_RPTF_004("EP", null, true, "RULE-RPTM-RPTF-004"),
    RULE_RPTM_RPTF_005("IPS", null, true, "RULE-RPTM-RPTF-005"),
    RULE_RPTM_RPTF_006("CPS", null, true, "RULE-RPTM-RPTF-006"),
    RULE_RPTM_RPTF_007("EI", null, true, "RULE-RPTM-RPTF-007"),
    /**
     * CbCR_007 is declared before CbCR_002, which only changes the scan order. The CbCR project
     * lists do not overlap, so each project still resolves to a single rule.
     */
    RULE_RPTM_CbCR_001("CbCR", Stream.of("CbCR1", "CbCR3").collect(Collectors.toList()), false, "RULE-RPTM-CbCR-001"),
    RULE_RPTM_CbCR_007("CbCR", Stream.of("CbCR5").collect(Collectors.toList()), false, "RULE-RPTM-CbCR-007"),
    RULE_RPTM_CbCR_002("CbCR", Stream.of("CbCR2").collect(Collectors.toList()), false, "RULE-RPTM-CbCR-002"),
    RULE_RPTM_CbCR_003("CbCR", Stream.of("CbCR4").collect(Collectors.toList()), false, "RULE-RPTM-CbCR-003"),
    RULE_RPTM_CbCR_004("CbCR", Stream.of("CbCR6").collect(Collectors.toList()), false, "RULE-RPTM-CbCR-004"),
    RULE_RPTM_CbCR_005("CbCR", Stream.of("CbCR7", "CbCR8").collect(Collectors.toList()), false, "RULE-RPTM-CbCR-005"),
    RULE_RPTM_CbCR_006("CbCR", Stream.of("CbCR9").collect(Collectors.toList()), false, "RULE-RPTM-CbCR-006");

    /**
     * 申报表用途
     */
    private String rulePurposeNumber;

    /**
     * 接入项目（null空则表示表示所有接入项目都会用此取数规则）
     */
    private List<String> projectNumber;

    /**
     * 是否包含所有接入项目
     */
    private Boolean isContainsAllProject;

    /**
     * 取数规则编码
     */
    private String fetchRuleNumber;

    AccessConfigFetchRuleEnum(String rulePurposeNumber, List<String> projectNumber, Boolean isContainsAllProject, String fetchRuleNumber) {
        this.rulePurposeNumber = rulePurposeNumber;
        this.projectNumber = projectNumber;
        this.isContainsAllProject = isContainsAllProject;
        this.fetchRuleNumber = fetchRuleNumber;
    }

    public String getRulePurposeNumber() {
        return rulePurposeNumber;
    }

    public List<String> getProjectNumber() {
        return projectNumber;
    }

    public Boolean getContainsAllProject() {
        return isContainsAllProject;
    }

    public String getFetchRuleNumber() {
        return fetchRuleNumber;
    }

    /**
     * Returns the rule code of the first constant whose purpose matches and which either covers
     * all projects or lists projectNumber. For example, ("CbCR","CbCR5") skips CbCR_001 and
     * returns "RULE-RPTM-CbCR-007". An unknown or null purpose, or RPT with a project outside
     * JYLX01 to JYLX07, yields "".
     */
    public static String getFetchRuleNumber(String rulePurposeNumber, String projectNumber) {
        for (AccessConfigFetchRuleEnum value : AccessConfigFetchRuleEnum.values()) {
            if (value.getRulePurposeNumber().equals(rulePurposeNumber)) {
                if (value.getContainsAllProject()) {// 包含全部
                    return value.getFetchRuleNumber();
                }
                if (value.getProjectNumber().contains(projectNumber)) {
                    return value.getFetchRuleNumber();
                }
            }
        }
        return "";
    }

    /**
     * 判断取数规则是否变更
     * @param rulePurposeNumber 用途编码
     * @param newProjectNumber 新接入项目编码
     * @param oldProjectNumber 原接入项目编码
     */
    public static Boolean isFetchRuleChanged(String rulePurposeNumber, String newProjectNumber, String oldProjectNumber) {
        for (AccessConfigFetchRuleEnum value : AccessConfigFetchRuleEnum.values()) {
            if (value.getRulePurposeNumber().equals(rulePurposeNumber)) {
                // 包含全部
                if (value.getContainsAllProject()) {
                    return false;
                }else {
                    // 新旧接入项目只有一个属于本规则时，取数规则发生变更
                    if (value.getProjectNumber().contains(newProjectNumber)
                            && !value.getProjectNumber().contains(oldProjectNumber)) {
                        return true;
                    }
                    if (value.getProjectNumber().contains(oldProjectNumber)
                            && !value.getProjectNumber().contains(newProjectNumber)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
