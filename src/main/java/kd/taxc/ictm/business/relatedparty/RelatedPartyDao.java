/*
 * Wraps the platform data services for the related-party entity: the load methods return entity
 * objects, and queryData returns plain rows holding only the named fields.
 */
package kd.taxc.ictm.business.relatedparty;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

/**
 * 关联方数据相关操作
 */
public class RelatedPartyDao {
    /**
     * @param selectFields 查询字段
     * @param qFilters     过滤条件
     */
    public static DynamicObject[] loadData(String selectFields, QFilter[] qFilters) {
        // Loads the objects that match all filters, with the given fields filled.
        return BusinessDataServiceHelper.load(IctmEntityConstant.ICTM_RELATED_PARTY, selectFields, qFilters);
    }

    /**
     * @param id 关联方ID
     * @return 关联方对象
     */
    public static DynamicObject loadDataById(Object id) {
        // Loads one related party by its primary key.
        return BusinessDataServiceHelper.loadSingle(id, IctmEntityConstant.ICTM_RELATED_PARTY);
    }

    /**
     * @param ids 关联方ID
     * @return 关联方对象
     */
    public static DynamicObject[] loadDataByIds(Object[] ids) {
        // Uses cached entity metadata to load every field of the objects with these ids.
        return BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType(IctmEntityConstant.ICTM_RELATED_PARTY));
    }

    /**
     * @param selectFields 查询字段
     * @param qFilters     过滤条件
     */
    public static DynamicObjectCollection queryData(String selectFields, QFilter[] qFilters) {
        // Returns plain query rows rather than entity objects, holding only selectFields.
        return QueryServiceHelper.query(IctmEntityConstant.ICTM_RELATED_PARTY, selectFields, qFilters);
    }
}
