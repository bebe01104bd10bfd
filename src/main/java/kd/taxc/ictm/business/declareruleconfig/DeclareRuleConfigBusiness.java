/*
 * Reads declaration rule configuration records in three ways: full records by an array of ids
 * through the entity's metadata type, a fixed subset of fields by caller filters, or one record by
 * id. All three go through BusinessDataServiceHelper against the same entity constant, so a caller
 * picks the load that fits how many records and fields it needs.
 */
package kd.taxc.ictm.business.declareruleconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

/**
 * 取数规则配置（ictm_declare_rule_config）数据访问
 */
public class DeclareRuleConfigBusiness {

    /**
     * Comma-separated property list passed only to the filter-based load; the two id-based loads
     * do not use it.
     */
    private static final String SELECT_FIELDS = "id,number,enable,ruletype,org,rulepurpose,bizname,itemname,month,transactiontype,transactiondirection";

    /**
     * 根据ID获取规则配置（完整数据）
     *
     * @param pks 规则配置ID
     */
    public static DynamicObject[] getDataByIds(Object[] pks) {
        return BusinessDataServiceHelper.load(pks, EntityMetadataCache.getDataEntityType(IctmEntityConstant.ICTM_DECLARE_RULE_CONFIG));
    }

    /**
     * 根据过滤条件获取规则配置
     *
     * @param filters 过滤条件
     */
    public static DynamicObject[] getDataByFilters(QFilter[] filters) {
        return BusinessDataServiceHelper.load(IctmEntityConstant.ICTM_DECLARE_RULE_CONFIG, SELECT_FIELDS, filters);
    }

    /**
     * 根据ID获取单个规则配置
     *
     * @param pk 规则配置ID
     */
    public static DynamicObject getDataById(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, IctmEntityConstant.ICTM_DECLARE_RULE_CONFIG);
    }
}
