/*
 * Reads related-financing records through three static helpers: a fixed-field query over all
 * records, full object loads by id, and a query by id with fields the caller chooses.
 */
package kd.taxc.ictm.business.relatedfinancing;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

/**
 * 关联融资情况
 */
public class RelatedFinancingBusiness {
    /**
     * 获取所有关联融资数据
     */
    public static DynamicObjectCollection getAllData() {
        // The empty filter array sets no condition, so every record is read with this fixed field
        // list.
        return QueryServiceHelper.query(IctmEntityConstant.ICTM_RELATED_FINANCING,
                "org,org.number,year,relatedparty,relatedparty.name,transactiondesc,interestamount",
                new QFilter[]{});
    }

    /**
     * 根据ID获取关联融资数据
     */
    public static DynamicObject[] getDataById(Collection<Long> ids) {
        // Loads complete entity objects, unlike the two query methods, which return plain rows of
        // the named fields.
        return BusinessDataServiceHelper.load(ids.toArray(new Long[ids.size()]), EntityMetadataCache.getDataEntityType(IctmEntityConstant.ICTM_RELATED_FINANCING));
    }

    /**
     * 根据ID查询关联融资数据
     */
    public static DynamicObjectCollection queryDataById(Collection<Long> ids, String selectFields) {
        // Returns rows whose id is in ids, filled with the caller's comma-separated selectFields.
        return QueryServiceHelper.query(IctmEntityConstant.ICTM_RELATED_FINANCING, selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }

}
