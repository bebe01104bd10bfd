/*
 * Data types of working-paper dynamic rows, each with the integer code that
 * DeclareRuleConfigEnum.getDataType exposes: 1 for other related transaction details, 2 for
 * related financing.
 */
package kd.taxc.ictm.common.enums;

/**
 * 底稿动态行数据类型
 */
public enum DynRowDataTypeEnum {

    /**
     * 其他关联交易明细
     */
    OTHER_TRANS_DETAIL(1),
    /**
     * 关联资金融通
     */
    RELATED_FINANCING(2);

    /**
     * 数据类型编码
     */
    private int dataTypeCode;

    DynRowDataTypeEnum(int dataTypeCode) {
        this.dataTypeCode = dataTypeCode;
    }

    public int getDataTypeCode() {
        return dataTypeCode;
    }
}
