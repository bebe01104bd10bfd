/*
 * Picks the fields that identify the counterparty for foreign-payment fetching, by source entity.
 * The payment-bill entity uses payee for both supplier and customer. Any other name falls back to
 * DEFAULT, which uses the supplier and customer fields.
 */
package kd.taxc.ictm.common.enums;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.taxc.ictm.business.datasource.DatasourceBusiness;

/**
 * 接入向导配置-境外付款取数规则
 *
 */
public enum  ExternalPaymentFetchDataEnum {

    DEFAULT("", "supplier", "customer"),
    /**
     * Overrides the field load to request only payee, matching its single counterparty field name.
     */
    CAS_PAY_BILL("cas_paybill", "payee", "payee") {
        @Override
        public Map<Long, String> getSelectFields(Long datasourceId) {
            Map<String, String> entityFieldMap = new HashMap<>(2);
            entityFieldMap.put("payee", "payee");
            return DatasourceBusiness.getDatasourceFields(datasourceId, entityFieldMap, new HashMap<>(0));
        }
    };
    /**
     * 实体编码
     */
    private String entryName;

    /**
     * 实体供应商字段
     */
    private String supplierFieldName;

    /**
     * 实体客户字段
     */
    private String customerFieldName;

    ExternalPaymentFetchDataEnum(String entryName, String supplierFieldName, String customerFieldName) {
        this.entryName = entryName;
        this.supplierFieldName = supplierFieldName;
        this.customerFieldName = customerFieldName;
    }

    /**
     * The default load maps customer and supplier to themselves and resolves them through
     * DatasourceBusiness for the given datasource id.
     */
    public Map<Long, String> getSelectFields(Long datasourceId) {
        Map<String, String> entityFieldMap = new HashMap<>(2);
        entityFieldMap.put("customer", "customer");
        entityFieldMap.put("supplier", "supplier");
        return DatasourceBusiness.getDatasourceFields(datasourceId, entityFieldMap, new HashMap<>(0));
    }

    public String getEntryName() {
        return entryName;
    }

    public String getSupplierFieldName() {
        return supplierFieldName;
    }

    public String getCustomerFieldName() {
        return customerFieldName;
    }

    public static ExternalPaymentFetchDataEnum getEnumByEntryName(String entryName) {
        // Never returns null: an unmatched or null entry name yields DEFAULT.
        return Arrays.stream(ExternalPaymentFetchDataEnum.values()).filter(p -> p.getEntryName().equals(entryName)).findFirst().orElse(DEFAULT);
    }
}
