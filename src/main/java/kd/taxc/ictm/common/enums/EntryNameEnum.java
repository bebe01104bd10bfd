/*
 * Links an entity number to a row converter and to the datasource fields that are loaded for it.
 * Callers look a constant up with the two-argument getEnumByEntryName, which stores the datasource
 * id in that constant's ThreadLocal. getSelectFields, overridden by each constant, then reads that
 * id on the same thread, falls back to a fixed per-constant default, and asks DatasourceBusiness
 * to resolve its field map. Enum constants are shared singletons, so the id must be set and read
 * on the same thread.
 */
package kd.taxc.ictm.common.enums;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.taxc.ictm.business.datasource.DatasourceBusiness;
import kd.taxc.ictm.common.constant.IctmEntityConstant;
import kd.taxc.ictm.common.enums.business.entryname.DynRowEntityConvert;
import kd.taxc.ictm.common.enums.business.entryname.OtherTransDetailConvertImpl;
import kd.taxc.ictm.common.enums.business.entryname.RelatedFinancingConvertImpl;
import kd.taxc.ictm.common.enums.business.entryname.VoucherNewToRelatedFinancingConvertImpl;

public enum  EntryNameEnum {
    OTHER_TRANS_DETAIL(IctmEntityConstant.ICTM_OTHER_TRANS_DETAIL, Stream.of("id", "relatedparty").collect(Collectors.toList()), new OtherTransDetailConvertImpl()) {
        @Override
        public Map<Long, String> getSelectFields() {
            Long datasourceId = getDatasourceId();
            // Falls back to a fixed datasource id when none was set for this thread.
            datasourceId = datasourceId == null ? 1839887542426766336L : datasourceId;
            // The map's values equal this constant's selectFields entries; masterid is the key
            // paired with id.
            Map<String, String> entityFieldMap = new HashMap<>(2);
            entityFieldMap.put("masterid", "id");
            entityFieldMap.put("relatedparty", "relatedparty");
            return DatasourceBusiness.getDatasourceFields(datasourceId, entityFieldMap, new HashMap<>(0));
        }
    },
    RELATED_FINANCING(IctmEntityConstant.ICTM_RELATED_FINANCING, Stream.of("id", "relatedparty", "principalamount", "yearstartdate", "yearenddate", "agreedinterestrate").collect(Collectors.toList()), new RelatedFinancingConvertImpl()) {
        @Override
        public Map<Long, String> getSelectFields() {
            Long datasourceId = getDatasourceId();
            // This default id belongs to this constant alone and is used whenever this thread has
            // no id set.
            datasourceId = datasourceId == null ? 1840497845493640192L : datasourceId;
            // The six values match the six selectFields names listed above, and every key but
            // masterid equals its value.
            Map<String, String> entityFieldMap = new HashMap<>(6);
            entityFieldMap.put("masterid", "id");
            entityFieldMap.put("relatedparty", "relatedparty");
            entityFieldMap.put("principalamount", "principalamount");
            entityFieldMap.put("yearstartdate", "yearstartdate");
            entityFieldMap.put("yearenddate", "yearenddate");
            entityFieldMap.put("agreedinterestrate", "agreedinterestrate");
            return DatasourceBusiness.getDatasourceFields(datasourceId, entityFieldMap, new HashMap<>(0));
        }
    },
    /**
     * Unlike the other two constants, the map keys and values here are identical: customer and
     * supplier.
     */
    VOUCHER_NEW( "tdm_recording_voucher_new", Stream.of("customer", "supplier").collect(Collectors.toList()), new VoucherNewToRelatedFinancingConvertImpl()) {
        @Override
        public Map<Long, String> getSelectFields() {

            Long datasourceId = getDatasourceId();
            datasourceId = datasourceId == null ? 860044722440263680L : datasourceId;

            Map<String, String> entityFieldMap = new HashMap<>(2);
            entityFieldMap.put("customer", "customer");
            entityFieldMap.put("supplier", "supplier");
            return DatasourceBusiness.getDatasourceFields(datasourceId, entityFieldMap, new HashMap<>(0));
        }
    };
    /**
     * 关联配置实体编码
     */
    private String entryName;

    /**
     * 固定入参数据源id（按线程保存，并行取数时互不覆盖）
     */
    private final ThreadLocal<Long> datasourceId = new ThreadLocal<>();

    /**
     * 数据实体需要动态加载的字段
     */
    private List<String> selectFields;

    /**
     * 数据实体转换器
     */
    private DynRowEntityConvert dynRowEntityConvert;

    EntryNameEnum(String entryName, List<String> selectFields, DynRowEntityConvert dynRowEntityConvert) {
        this.entryName = entryName;
        this.selectFields = selectFields;
        this.dynRowEntityConvert = dynRowEntityConvert;
    }

    /**
     * All three constants override this, so this empty result is never returned for any of them.
     */
    public Map<Long, String> getSelectFields() {
        return new HashMap<>(0);
    }


    /**
     * 设置加载数据实体的数据源id
     * @param datasourceId
     */
    public void setDatasourceId(Long datasourceId) {
        this.datasourceId.set(datasourceId);
    }

    public Long getDatasourceId() {
        return datasourceId.get();
    }

    public String getEntryName() {
        return entryName;
    }

    public DynRowEntityConvert getDynRowEntityConvert() {
        return dynRowEntityConvert;
    }

    /**
     * 通过关键字获取映射关系（弃用，改为用数据源id获取）
     * @param entryName
     * @return
     */
    @Deprecated
    public static EntryNameEnum getEnumByEntryName(String entryName) {
        for (EntryNameEnum value : EntryNameEnum.values()) {
            if (value.getEntryName().equals(entryName)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 通过实体编码获取映射关系（同时设置数据源id）
     * @param entryName
     * @param datasourceId
     * @return
     */
    public static EntryNameEnum getEnumByEntryName(String entryName, Long datasourceId) {

        EntryNameEnum result = null;

        for (EntryNameEnum value : EntryNameEnum.values()) {
            if (value.getEntryName().equals(entryName)) {
                result = value;
                break;
            }
        }

        if (result != null) {
            result.setDatasourceId(datasourceId);
        }

        return result;
    }


}
