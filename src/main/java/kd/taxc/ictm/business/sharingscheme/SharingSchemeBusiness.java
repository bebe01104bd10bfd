/*
 * Wraps the platform data services for the sharing scheme entity: loading schemes with a fixed
 * field list sorted by number, reading ids only, loading one scheme by id, deleting by id, saving
 * one scheme through the save operation, saving a batch directly, and checking existence. Every
 * method is static and stateless, and each one makes a single helper call on the same entity
 * constant, so no call order has to be kept.
 */
package kd.taxc.ictm.business.sharingscheme;

import java.util.Collection;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

public class SharingSchemeBusiness {

    /**
     * 查询所有分摊方案，并按分摊方案编码升序排列
     *
     * @return DynamicObject[]
     */
    public static DynamicObject[] getAllDataOrderByNumber() {
        // An empty filter array applies no condition, so every scheme is loaded. The field list
        // includes the rule entries and the org entries, so callers can read both without a second
        // load.
        return BusinessDataServiceHelper.load(IctmEntityConstant.ICTM_SHARING_SCHEME,
                "id,number,name,createorg,creator,createtime,ruleentity,ruleentity.rule,ruleentity.id,orgentity,orgentity.org,orgentity.id",
                new QFilter[]{},
                "number asc");
    }

    /**
     * 查询单个分摊方案信息
     *
     * @param id 分摊方案id
     * @return DynamicObject
     */
    public static DynamicObject queryDataById(Long id) {
        return BusinessDataServiceHelper.loadSingle(IctmEntityConstant.ICTM_SHARING_SCHEME,
                new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * 根据过滤条件查询分摊方案id
     *
     * @param filters 过滤条件
     * @return 分摊方案id集合
     */
    public static Collection<Long> getDataId(QFilter[] filters) {
        // Uses the query service with only the id column rather than a full load, then unboxes
        // each row's id into a list in query order.
        return QueryServiceHelper.query(IctmEntityConstant.ICTM_SHARING_SCHEME, "id", filters).stream()
                .map(p -> p.getLong("id"))
                .collect(Collectors.toList());
    }

    /**
     * 根据过滤条件查询分摊方案信息
     *
     * @param filters 过滤条件
     * @return DynamicObject[]
     */
    public static DynamicObject[] getData(QFilter[] filters) {
        return BusinessDataServiceHelper.load(IctmEntityConstant.ICTM_SHARING_SCHEME,
                "id,number,name,createorg,creator,createtime,ruleentity,ruleentity.rule,ruleentity.id,orgentity,orgentity.org,orgentity.id",
                filters,
                "number asc");
    }

    /**
     * 根据分摊方案id删除信息
     *
     * @param id 分摊方案id
     * @return 删除的数据条数
     */
    public static int deleteDataById(Long id) {
        // Returns the count of deleted rows, so an id that matches nothing gives 0.
        return DeleteServiceHelper.delete(IctmEntityConstant.ICTM_SHARING_SCHEME, new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * Runs the entity's "save" operation through the operation service, so the operation's own
     * processing applies, and the outcome comes back in the returned OperationResult for the
     * caller to check.
     */
    public static OperationResult saveData(DynamicObject data) {
        return OperationServiceHelper.executeOperate("save",
                IctmEntityConstant.ICTM_SHARING_SCHEME,
                new DynamicObject[]{data},
                OperateOption.create());
    }

    /**
     * 保存数据（批量）
     *
     * @param datas 分摊方案数据
     */
    public static void batchSaveData(DynamicObject[] datas) {
        // Unlike saveData, this writes through the save service directly and returns nothing. No
        // entity name is passed, so the entity type comes from the objects themselves.
        SaveServiceHelper.save(datas);
    }

    /**
     * 是否存在符合过滤条件的分摊方案数据
     *
     * @param filters 过滤条件
     * @return 是否存在符合过滤条件的分摊方案数据
     */
    public static Boolean exists(QFilter[] filters) {
        return QueryServiceHelper.exists(IctmEntityConstant.ICTM_SHARING_SCHEME, filters);
    }

}
