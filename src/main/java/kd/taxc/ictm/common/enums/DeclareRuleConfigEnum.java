/*
 * Maps each working-paper dynamic row to its data type and to the rule-engine parameters used to
 * fetch its data. Each constant carries a rule-purpose code, a transaction-type code and one or
 * more transaction-direction codes. getRuleEnginParams turns these codes into IDs by looking them
 * up in the business dictionary, and produces one parameter set per direction. The lookups run on
 * every call with no caching, and any missing dictionary entry returns an empty list instead of an
 * error.
 */
package kd.taxc.ictm.common.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.taxc.ictm.business.bizdefinition.BizDefBusiness;
import kd.taxc.ictm.common.dto.IctmRuleEnginParamDto;

/**
 * 底稿动态行取数规则：动态行、数据类型及取数的规则用途、交易类型、交易方向。
 * 关联交易（RPT）取数生成境外/境内明细行，非关联交易（NRPT）取数生成境外其他/境内其他明细行，境外、境内按交易方所在国家（地区）区分。
 */
public enum DeclareRuleConfigEnum {

    /**
     * Constants come in groups of four that share a transaction type and direction code. The
     * overseas and domestic RPT rows get identical parameters, as do the overseas and domestic
     * NRPT rows, because only the dynamic-row dimension differs. JYLX01 to JYLX05 use direction
     * codes 0 and 1.
     */
    YXZCSYQJY_JWCR("yxzcsyqjy_jwcrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX01", "0"),
    YXZCSYQJY_JWCRQT("yxzcsyqjy_jwcrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX01", "0"),
    YXZCSYQJY_JNCR("yxzcsyqjy_jncrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX01", "0"),
    YXZCSYQJY_JNCRQT("yxzcsyqjy_jncrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX01", "0"),
    YXZCSYQJY_JWSR("yxzcsyqjy_jwsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX01", "1"),
    YXZCSYQJY_JWSRQT("yxzcsyqjy_jwsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX01", "1"),
    YXZCSYQJY_JNSR("yxzcsyqjy_jnsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX01", "1"),
    YXZCSYQJY_JNSRQT("yxzcsyqjy_jnsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX01", "1"),
    WXZCSYQJY_JWCR("wxzcsyqjy_jwcrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX02", "0"),
    WXZCSYQJY_JWCRQT("wxzcsyqjy_jwcrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX02", "0"),
    WXZCSYQJY_JNCR("wxzcsyqjy_jncrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX02", "0"),
    WXZCSYQJY_JNCRQT("wxzcsyqjy_jncrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX02", "0"),
    WXZCSYQJY_JWSR("wxzcsyqjy_jwsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX02", "1"),
    WXZCSYQJY_JWSRQT("wxzcsyqjy_jwsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX02", "1"),
    WXZCSYQJY_JNSR("wxzcsyqjy_jnsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX02", "1"),
    WXZCSYQJY_JNSRQT("wxzcsyqjy_jnsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX02", "1"),
    YXZCUSE_JWCR("yxzcuse_jwcrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX03", "0"),
    YXZCUSE_JWCRQT("yxzcuse_jwcrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX03", "0"),
    YXZCUSE_JNCR("yxzcuse_jncrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX03", "0"),
    YXZCUSE_JNCRQT("yxzcuse_jncrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX03", "0"),
    YXZCUSE_JWSR("yxzcuse_jwsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX03", "1"),
    YXZCUSE_JWSRQT("yxzcuse_jwsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX03", "1"),
    YXZCUSE_JNSR("yxzcuse_jnsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX03", "1"),
    YXZCUSE_JNSRQT("yxzcuse_jnsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX03", "1"),
    WXZCUSE_JWCR("wxzcuse_jwcrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX04", "0"),
    WXZCUSE_JWCRQT("wxzcuse_jwcrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX04", "0"),
    WXZCUSE_JNCR("wxzcuse_jncrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX04", "0"),
    WXZCUSE_JNCRQT("wxzcuse_jncrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX04", "0"),
    WXZCUSE_JWSR("wxzcuse_jwsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX04", "1"),
    WXZCUSE_JWSRQT("wxzcuse_jwsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX04", "1"),
    WXZCUSE_JNSR("wxzcuse_jnsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX04", "1"),
    WXZCUSE_JNSRQT("wxzcuse_jnsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX04", "1"),
    JRZCJY_JWCR("jrzcjy_jwcrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX05", "0"),
    JRZCJY_JWCRQT("jrzcjy_jwcrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX05", "0"),
    JRZCJY_JNCR("jrzcjy_jncrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX05", "0"),
    JRZCJY_JNCRQT("jrzcjy_jncrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX05", "0"),
    JRZCJY_JWSR("jrzcjy_jwsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX05", "1"),
    JRZCJY_JWSRQT("jrzcjy_jwsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX05", "1"),
    JRZCJY_JNSR("jrzcjy_jnsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX05", "1"),
    JRZCJY_JNSRQT("jrzcjy_jnsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX05", "1"),
    /**
     * Labour transactions (JYLX06) use direction codes 2 and 3 instead of 0 and 1, with one code
     * per constant.
     */
    LWJY_JWSR("lwjy_jwsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX06", "2"),
    LWJY_JWSRQT("lwjy_jwsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX06", "2"),
    LWJY_JNSR("lwjy_jnsrdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX06", "2"),
    LWJY_JNSRQT("lwjy_jnsrqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX06", "2"),
    LWJY_JWZC("lwjy_jwzcdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX06", "3"),
    LWJY_JWZCQT("lwjy_jwzcqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX06", "3"),
    LWJY_JNZC("lwjy_jnzcdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "RPT", "JYLX06", "3"),
    LWJY_JNZCQT("lwjy_jnzcqtdynrow", DynRowDataTypeEnum.OTHER_TRANS_DETAIL, "NRPT", "JYLX06", "3"),
    /**
     * 关联资金融通：收入、支出
     */
    GLZJRT("glzjrt_dynrow", DynRowDataTypeEnum.RELATED_FINANCING, "RPT", "JYLX07", "2", "3");

    /**
     * 申报项目配置业务字典编码（规则用途、交易类型）
     */
    private static final String RULE_PURPOSE_BIZ_DEF_NUMBER = "SBXPZ-01";

    /**
     * 动态行维度
     */
    private String dynRowDimension;

    /**
     * 动态行数据类型
     */
    private DynRowDataTypeEnum dataType;

    /**
     * 规则用途编码
     */
    private String rulePurposeNumber;

    /**
     * 交易类型编码
     */
    private String transactionTypeNumber;

    /**
     * 交易方向
     */
    private List<String> transactionDirections;

    /**
     * The varargs directions are wrapped with Arrays.asList, which gives a fixed-size list. GLZJRT
     * passes two directions, 2 and 3, and so produces two parameter sets. Every other constant
     * passes one direction.
     */
    DeclareRuleConfigEnum(String dynRowDimension, DynRowDataTypeEnum dataType, String rulePurposeNumber, String transactionTypeNumber, String... transactionDirections) {
        this.dynRowDimension = dynRowDimension;
        this.dataType = dataType;
        this.rulePurposeNumber = rulePurposeNumber;
        this.transactionTypeNumber = transactionTypeNumber;
        this.transactionDirections = Arrays.asList(transactionDirections);
    }

    public String getDynRowDimension() {
        return dynRowDimension;
    }

    /**
     * Returns the numeric code (1 or 2), not the DynRowDataTypeEnum, so callers compare against
     * codes.
     */
    public int getDataType() {
        return dataType.getDataTypeCode();
    }

    /**
     * 取数参数：每个交易方向一条；规则用途按编码取申报项目配置字典的顶级项目，交易类型按编码取该规则用途下的项目，未维护时无参数
     */
    public List<IctmRuleEnginParamDto> getRuleEnginParams() {
        // Sized to the number of directions, for example 2 for GLZJRT, because each direction adds
        // exactly one entry when all lookups succeed.
        List<IctmRuleEnginParamDto> result = new ArrayList<>(transactionDirections.size());
        // Only an enabled dictionary numbered SBXPZ-01 is used. If none is found, the method
        // returns the still-empty list.
        DynamicObject bizDef = BizDefBusiness.getBizDefObject(new QFilter[]{new QFilter("number", "=", RULE_PURPOSE_BIZ_DEF_NUMBER).and("enable", "=", "1")});
        if (bizDef == null) {
            return result;
        }
        // Rule purposes are entries of that dictionary, matched on this constant's code such as
        // RPT or NRPT. Only the first match is used below.
        DynamicObject[] rulePurposes = BizDefBusiness.getBizDefEntryCollectObject(new QFilter[]{
                new QFilter("bizdef", "=", bizDef.getLong("id")).and("number", "=", rulePurposeNumber)});
        if (rulePurposes.length == 0) {
            return result;
        }
        // Transaction types are searched as children of the first matching rule purpose, so the
        // type found for a code such as JYLX01 depends on which rule purpose matched.
        DynamicObject[] transactionTypes = BizDefBusiness.getBizDefEntryCollectObject(new QFilter[]{
                new QFilter("parent", "=", rulePurposes[0].getLong("id")).and("number", "=", transactionTypeNumber)});
        // Each failed lookup returns at this point, before anything is added, so the result is
        // always either complete or empty.
        if (transactionTypes.length == 0) {
            return result;
        }
        // Example: when every lookup succeeds, GLZJRT yields two parameters with the same purpose
        // and type IDs, one with direction 2 and one with direction 3. YXZCSYQJY_JWCR yields a
        // single parameter with direction 0.
        for (String transactionDirection : transactionDirections) {
            result.add(new IctmRuleEnginParamDto(rulePurposes[0].getLong("id"), transactionTypes[0].getLong("id"), transactionDirection));
        }
        return result;
    }
}
