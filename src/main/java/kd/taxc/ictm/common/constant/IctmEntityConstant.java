/*
 * Gathers the string identifiers this module refers to: entity numbers for formulas, related
 * parties, financing, other transactions, declaration rules, sharing schemes, the declaration
 * tree, settlement tables, history, currency and custom datasources. It also holds field keys and
 * an ordered list of settlement field names. Every member is static, and the class has no methods
 * or instance state.
 */
package kd.taxc.ictm.common.constant;

import java.util.Arrays;
import java.util.List;

public class IctmEntityConstant {

    /**
     * 计算公式配置
     */
    public static final String ICTM_FORMULA_SET = "ictm_formula_set";

    /**
     * 价格计算JS方法
     */
    public static final String ICTM_PRICE_JSMETHOD = "ictm_price_jsmethod";

    /** 关联方档案 */
    public static final String ICTM_RELATED_PARTY = "ictm_related_party";

    /** 关联方资金融通 */
    public static final String ICTM_RELATED_FINANCING = "ictm_related_financing";

    /** 其他交易情况 */
    public static final String ICTM_OTHER_TRANS_DETAIL = "ictm_other_transdetail";

    /** 税法税申报表明细表规则配置 */
    public static final String ICTM_DECLARE_RULE_CONFIG = "ictm_declare_rule_config";
    /** 分摊方案实体 */
    public static final String ICTM_SHARING_SCHEME = "ictm_sharing_scheme";
    /** 申报信息树 */
    public static final String ICTM_DECLARE_TREE = "ictm_declare_tree";
    /** 成员企业结算表 */
    public static final String ICTM_MEMBER_ENTITY_SETTLE = "ictm_member_entity_settle";
    /** 主体企业结算表 */
    public static final String ICTM_MEMBER_SETTLE = "ictm_member_settle";
    /** 申报信息明细历史表 */
    public static final String ICTM_DECLARE_DETAIL_HIS = "ictm_declare_detail_his";

    /** 币别 */
    public static final String BD_CURRENCY = "bd_currency";

    /** 自定义报表云表字段 */
    public static final String TCTB_CUSTOM_DATASOURCE = "tctb_custom_datasource";

    /**
     * The key strings from here down are used as exact text, so changing a value changes which
     * field or item it addresses, even where the constant's name stays the same.
     */
    public static final String ENDDATE = "enddate";

    public static final String STARTDATE = "startdate";

    public static final String INIT_STARTDATE = "initstartdate";

    public static final String INIT_ENDDATE = "initenddate";

    public static final String IS_FROM_GBBG = "is_from_gbbg";

    public static final String CURRENCY = "currency";

    public static final String GZQS = "gzqs";

    public static final String DATAGENER_METHOD = "datagenermethod";

    public static final String BWB="bwb";

    public static final String SGLR="sglr";
    /**
     * 此列表定义的属性可以从认定结算表同步到主体企业结算表
     */
    public static List<String> SETTLE_NUM_FILEDS = Arrays.asList(
            "registeredcapital",
            "nonrelateincome",
            "relateincome",
            "allincome",
            "relatedinvestment",
            "sqlrhks",
            "sjsds",
            "jtdqsds",
            "retainedearnings",
            "tangibleassets"
    );
    /**
     * 参与集团内部的企业名称字段
     */
    public static final String Member_Entity_ItemName_Enum = "MemberEntityItemNameEnum";

    /**
     * 客户
     */
    public static final String acctcustomer = "acctcustomer";
    /**
     * 供应商
     */
    public static final String acctsupplier = "acctsupplier";

    public static final String relatedParty = "relatedPartyIds";
}
