// Stand-in for the tax base module's rule-fetch result of one org, period and template (plain holder).
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RuleFetchMainDto {
    private Long ruleFetchMainId;
    private Long orgId;
    private Date skssqq;
    private Date skssqz;
    private Long templateId;
    private String draftPurpose;
    private Long taxareagroup;
    private String datastatus;
    private boolean notNeedSaveTempData;
    private String purpose;
    private boolean newVersion;
    private String customEvent;
    private Long draftId;
    private boolean dynamicRowCal;
    private List<RuleFetchCellSummaryDto> ruleFetchCellSummaryList = new ArrayList<>();

    public RuleFetchMainDto() {
    }

    public RuleFetchMainDto(Long orgId, Date skssqq, Date skssqz, Long templateId, String draftPurpose) {
        this.orgId = orgId;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.templateId = templateId;
        this.draftPurpose = draftPurpose;
    }

    public Long getRuleFetchMainId() { return ruleFetchMainId; }
    public void setRuleFetchMainId(Long ruleFetchMainId) { this.ruleFetchMainId = ruleFetchMainId; }
    public Long getOrgId() { return orgId; }
    public void setOrgId(Long orgId) { this.orgId = orgId; }
    public Date getSkssqq() { return skssqq; }
    public void setSkssqq(Date skssqq) { this.skssqq = skssqq; }
    public Date getSkssqz() { return skssqz; }
    public void setSkssqz(Date skssqz) { this.skssqz = skssqz; }
    public Long getTemplateId() { return templateId; }
    public void setTemplateId(Long templateId) { this.templateId = templateId; }
    public String getDraftPurpose() { return draftPurpose; }
    public void setDraftPurpose(String draftPurpose) { this.draftPurpose = draftPurpose; }
    public Long getTaxareagroup() { return taxareagroup; }
    public void setTaxareagroup(Long taxareagroup) { this.taxareagroup = taxareagroup; }
    public String getDatastatus() { return datastatus; }
    public void setDatastatus(String datastatus) { this.datastatus = datastatus; }
    public boolean isNotNeedSaveTempData() { return notNeedSaveTempData; }
    public void setNotNeedSaveTempData(boolean notNeedSaveTempData) { this.notNeedSaveTempData = notNeedSaveTempData; }
    public String getPurpose() { return purpose; }
    public void setPurpose(String purpose) { this.purpose = purpose; }
    public boolean isNewVersion() { return newVersion; }
    public void setNewVersion(boolean newVersion) { this.newVersion = newVersion; }
    public String getCustomEvent() { return customEvent; }
    public void setCustomEvent(String customEvent) { this.customEvent = customEvent; }
    public Long getDraftId() { return draftId; }
    public void setDraftId(Long draftId) { this.draftId = draftId; }
    public boolean isDynamicRowCal() { return dynamicRowCal; }
    public void setDynamicRowCal(boolean dynamicRowCal) { this.dynamicRowCal = dynamicRowCal; }
    public List<RuleFetchCellSummaryDto> getRuleFetchCellSummaryList() { return ruleFetchCellSummaryList; }
    public void setRuleFetchCellSummaryList(List<RuleFetchCellSummaryDto> list) { this.ruleFetchCellSummaryList = list; }
}
