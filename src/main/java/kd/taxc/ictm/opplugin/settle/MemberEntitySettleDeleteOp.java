/*
 * Handles deletion of member settlement records in two phases. During validation, a record whose
 * organization the user lacks permission on gets an error. For each permitted record, it queries
 * the rule-engine fetch records with the same organization, the period start and end dates, and a
 * template id from the member-entity item enum, and keeps their ids in fetchMainIds. After the
 * delete transaction, it deletes the stored fetch records for each entity in the operation result,
 * so rule-engine data is removed only after the settlement record itself.
 */
package kd.taxc.ictm.opplugin.settle;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.ictm.common.enums.MemberEntityItemNameEnum;
import kd.taxc.ictm.formplugin.settle.SettleFacility;

/**
 * @Description 成员实体结算表，删除校验
 */
public class MemberEntitySettleDeleteOp extends AbstractOperationServicePlugIn {

    /**
     * 通过权限校验的结算记录id -> 其规则引擎取数主表id
     */
    private final Map<Long, List<Long>> fetchMainIds = new HashMap<>(8);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The permission list is fetched once, before any record is validated.
        List<Long> orgIds = SettleFacility.getOrgListHasPermissionAll();
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // 设置数据明细标识
                List<Long> itemIds = Arrays.stream(MemberEntityItemNameEnum.values()).map(MemberEntityItemNameEnum::getItemId).collect(Collectors.toList());
                // Here "delete" is matched case-sensitively.
                if (StringUtils.equals("delete", getOperateKey())) {
                    for (int i = 0; i < dataEntities.length; i++) {
                        ExtendedDataEntity dataEntity = dataEntities[i];
                        long id = dataEntity.getDataEntity().getLong("id");
                        DynamicObject bwbDyo = BusinessDataServiceHelper.loadSingle(id, "ictm_member_settle");
                        if (!orgIds.contains(bwbDyo.getLong("org.id"))) {
                            String number = bwbDyo.getString("org.number");
                            this.addErrorMessage(dataEntity,
                                    String.format(ResManager.loadKDString("仅用户有权限的成员实体数据可删除，当前数据不符合条件: “%s”。", "MemberEntitySettleDeleteOp_0", "taxc-ictm", new Object[0]), number));
                        } else {
                            // 记下规则引擎中的数据，成员实体结算表的数据删除后再删除
                            QFilter fetchMainFilter = new QFilter("org", "=", bwbDyo.get("org.id")).and("skssqq", "=", bwbDyo.get("startdate")).and("skssqz", "=", bwbDyo.get("enddate")).and("templateid", "in", itemIds);
                            DynamicObjectCollection fetchMains = QueryServiceHelper.query("bdtaxr_rule_fetch_main", "id", fetchMainFilter.toArray());
                            // Only records with at least one match get an entry, so records with
                            // none are skipped later through the empty default.
                            if (fetchMains != null && fetchMains.size() > 0) {
                                List<Long> ids = fetchMains.stream().map(m -> m.getLong("id")).collect(Collectors.toList());
                                // Deleted in afterExecuteOperationTransaction, only once this
                                // record itself has been deleted.
                                fetchMainIds.put(id, ids);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Records rejected by the permission check never get an entry, so no rule-engine data is
     * deleted for them.
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // 删除已删除的成员实体结算表数据在规则引擎中的数据
        RuleFetchServiceImpl ruleFetchService = new RuleFetchServiceImpl();
        for (DynamicObject dataEntity : e.getDataEntities()) {
            // delRuleFetchData is called once for each stored fetch-record id.
            fetchMainIds.getOrDefault(dataEntity.getLong("id"), Collections.emptyList()).forEach(ruleFetchService::delRuleFetchData);
        }
    }
}
