/*
 * Offers static lookups of related parties by number, id, data source or filter, each delegated to
 * RelatedPartyDao, plus a save of parties synced from organizations. The lookups return loaded
 * entity objects, except the number list, which reads plain query rows. syncDataFromOrg runs the
 * RelatedPartyService check first and saves the whole batch only when that check returns no
 * messages.
 */
package kd.taxc.ictm.business.relatedparty;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 关联方业务类
 */
public class RelatedPartyBusiness {


    /**
     * Default field list for getRelatedPartiesWithCommonSelectFields; the other lookups take their
     * own fields.
     */
    public static final String COMMON_SELECT_FIELDS = "id,number,name,type,area,enable,customer,supplier";

    /**
     * 根据编号获取关联方数据
     *
     * @param numbers      关联方编号
     * @param selectFields 不满足公共selectFields需求时，调用此方法
     */
    public static DynamicObject[] getDataByNumbers(List<String> numbers, String selectFields) {
        return RelatedPartyDao.loadData(selectFields, new QFilter[]{new QFilter("number", "in", numbers)});
    }

    /**
     * 根据ID获取关联方数据
     *
     * @param ids          关联方ID
     * @param selectFields 不满足公共selectFields需求时，调用此方法
     */
    public static DynamicObject[] getDataByIds(List<Long> ids, String selectFields) {
        return RelatedPartyDao.loadData(selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 根据ID获取关联方数据
     *
     * @param ids 关联方ID
     */
    public static DynamicObject[] getDataByIds(Collection<Long> ids) {
        // Loads full objects for the ids, while the List overload fills only selectFields.
        return RelatedPartyDao.loadDataByIds(ids.toArray(new Long[ids.size()]));
    }

    /**
     * 根据条件获取关联方数据(公共selectFields)
     *
     * @param qFilters 查询条件
     */
    public static DynamicObject[] getRelatedPartiesWithCommonSelectFields(QFilter[] qFilters) {
        return RelatedPartyDao.loadData(COMMON_SELECT_FIELDS, qFilters);
    }

    /**
     * 获取所有关联方数据
     *
     * @param selectFields 不满足公共selectFields需求时，调用此方法
     */
    public static DynamicObject[] getAllRelatedParties(String selectFields) {
        // The empty filter array means every related party is loaded.
        return RelatedPartyDao.loadData(selectFields, new QFilter[]{});
    }

    /**
     * 根据ID获取关联方
     *
     * @param id 关联方ID
     */
    public static DynamicObject getRelatedPartyById(Long id) {
        // An id of 0 returns null without a lookup.
        if (id == 0L) {
            return null;
        }
        return RelatedPartyDao.loadDataById(id);
    }


    /**
     * 查询关联方编码列表
     */
    public static List<String> queryRelatedPartyNumberList() {
        // With null filters, the number of every related party is queried and returned in query
        // order.
        return RelatedPartyDao.queryData("number", null).stream().
                map(p -> p.getString("number")).collect(Collectors.toList());
    }

    /**
     * 根据来源获取关联方
     *
     * @param dataSrc 来源
     */
    public static DynamicObject[] getDataByDataSrc(String dataSrc) {
        DynamicObjectCollection dataObjectCollection = RelatedPartyDao.queryData("id", new QFilter[]{new QFilter("datasrc", "=", dataSrc)});
        // Takes two steps: the query collects the ids of the parties from the given source, then
        // their full objects are loaded by id.
        return RelatedPartyDao.loadDataByIds(dataObjectCollection.stream().map(p -> p.getLong("id")).toArray());
    }


    /**
     * 从组织中同步关联方
     *
     * @param relatedPartyDataCollection 待更新或新增的关联方
     * @return 校验结果
     */
    public static List<String> syncDataFromOrg(DynamicObject[] relatedPartyDataCollection) {
        //校验
        List<String> result = RelatedPartyService.syncDataFromOrg(relatedPartyDataCollection);

        //校验通过进行保存
        if (CollectionUtils.isEmpty(result)) {
            // Any check message blocks the save of every given object, so none of them are saved
            // partially.
            SaveServiceHelper.save(relatedPartyDataCollection);
        }
        return result;
    }


}
