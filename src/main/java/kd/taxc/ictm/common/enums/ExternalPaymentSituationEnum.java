/*
 * Links each external-payment access project ID to its row dimension in the external payment
 * table. Cell keys are built by joining that row with one of two fixed column dimensions. The two
 * public lookups differ only in the column they pass, so every project maps to exactly two cells.
 */
package kd.taxc.ictm.common.enums;

import java.util.Arrays;

/**
 * 对外支付款项情况：取数项目及其在对外支付款项情况表中的行维度。
 * 列：境外支付金额、其中支付给境外关联方金额
 */
public enum ExternalPaymentSituationEnum {

    /**
     * 特许权使用费
     */
    ROYALTY(1827460684229783552L, "dwzfkxqkb_tqsyf"),
    /**
     * 利息
     */
    INTEREST(1827460684229783553L, "dwzfkxqkb_lx"),
    /**
     * 服务费
     */
    SERVICE_FEE(1827460684229783554L, "dwzfkxqkb_fwf");

    /**
     * 境外支付金额列维度
     */
    private static final String PAYMENT_TO_OVERSEAS_COL = "dwzfkxqkb_jwzfje";

    /**
     * 其中支付给境外关联方金额列维度
     */
    private static final String PAYMENT_TO_OVERSEAS_RELATED_PARTY_COL = "dwzfkxqkb_zfjwglfje";

    /**
     * 取数项目id
     */
    private Long accessProjectId;

    /**
     * 行维度
     */
    private String rowDimension;

    ExternalPaymentSituationEnum(Long accessProjectId, String rowDimension) {
        this.accessProjectId = accessProjectId;
        this.rowDimension = rowDimension;
    }

    public Long getAccessProjectId() {
        return accessProjectId;
    }

    public String getRowDimension() {
        return rowDimension;
    }

    /**
     * 取数项目的境外支付金额单元格（行维度#列维度），未知项目为null
     */
    public static String getPaymentToOverseasRowColDimension(Long accessProjectId) {
        return getRowColDimension(accessProjectId, PAYMENT_TO_OVERSEAS_COL);
    }

    /**
     * 取数项目的支付给境外关联方金额单元格（行维度#列维度），未知项目为null
     */
    public static String getPaymentToOverseasRelatedPartyRowColDimension(Long accessProjectId) {
        return getRowColDimension(accessProjectId, PAYMENT_TO_OVERSEAS_RELATED_PARTY_COL);
    }

    private static String getRowColDimension(Long accessProjectId, String colDimension) {
        // Matches with equals on the boxed Long, so a null or unknown ID finds nothing and returns
        // null. Example: INTEREST's ID with the related-party column gives
        // dwzfkxqkb_lx#dwzfkxqkb_zfjwglfje.
        return Arrays.stream(values()).filter(p -> p.getAccessProjectId().equals(accessProjectId)).findFirst()
                .map(p -> p.getRowDimension() + "#" + colDimension).orElse(null);
    }
}
