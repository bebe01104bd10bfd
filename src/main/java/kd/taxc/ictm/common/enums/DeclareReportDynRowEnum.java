/*
 * Lists the declaration-form dynamic rows and, for each one, the column dimensions that hold the
 * related party and the row sequence number. The two fund tables use the same related-party and
 * sequence column dimensions and differ only in their dynamic-row dimension. Code keyed on the
 * column dimension alone therefore cannot tell those two tables apart.
 */
package kd.taxc.ictm.common.enums;

/**
 * 申报表动态行：动态行维度、关联方列维度、序号列维度
 */
public enum DeclareReportDynRowEnum {

    /**
     * 关联关系表
     */
    RELATED_RELATIONSHIP_DYN_ROW("glgxb_dynrow", "glgxb_glfmcl", "glgxb_xhl"),
    /**
     * 关联方注入资金信息表（G107001）
     */
    INCORPORATING_FUNDS_DYN_ROW("glrrandrczjb_zrzjdynrow", "glrrandrczjb_glfmcl", "glrrandrczjb_xhl"),
    /**
     * 关联方抽出资金信息表（G107002）
     */
    FINANCING_FUNDS_DYN_ROW("glrrandrczjb_cczjdynrow", "glrrandrczjb_glfmcl", "glrrandrczjb_xhl");

    /**
     * 动态行维度
     */
    private String dynRowDimension;

    /**
     * 关联方列维度
     */
    private String relatedPartyColDimension;

    /**
     * 序号列维度
     */
    private String rowIndexColDimension;

    DeclareReportDynRowEnum(String dynRowDimension, String relatedPartyColDimension, String rowIndexColDimension) {
        this.dynRowDimension = dynRowDimension;
        this.relatedPartyColDimension = relatedPartyColDimension;
        this.rowIndexColDimension = rowIndexColDimension;
    }

    public String getDynRowDimension() {
        return dynRowDimension;
    }

    public String getRelatedPartyColDimension() {
        return relatedPartyColDimension;
    }

    public String getRowIndexColDimension() {
        return rowIndexColDimension;
    }
}
