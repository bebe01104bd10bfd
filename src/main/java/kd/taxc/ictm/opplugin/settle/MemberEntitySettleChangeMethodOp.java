/*
 * Adds a validator for the "changemethod" operation that lets a member settlement record change
 * its data-generation method only if the user has permission on its organization. The permitted
 * organization ids are read once when validators are added, and each record is then reloaded to
 * compare its organization.
 */
package kd.taxc.ictm.opplugin.settle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.ictm.formplugin.settle.SettleFacility;

/**
 * @Description 成员实体结算变更方式的操作插件
 */
public class MemberEntitySettleChangeMethodOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Read before validate runs, so the same list serves every record in this operation.
        List<Long> orgIds = SettleFacility.getOrgListHasPermissionAll();
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // The operation key is matched case-insensitively; other operations pass through
                // with no checks.
                if ("changemethod".equalsIgnoreCase(getOperateKey())) {
                    for (int i = 0; i < dataEntities.length; i++) {
                        ExtendedDataEntity dataEntity = dataEntities[i];
                        // 判定是否符合条件，仅用户有权限的成员实体数据可变更数据生成方式
                        long id = dataEntity.getDataEntity().getLong("id");
                        // Reloads the full record by id, one query per record, to read its
                        // organization id and number.
                        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "ictm_member_settle");
                        if (!orgIds.contains(dynamicObject.getLong("org.id"))) {
                            String number = dynamicObject.getString("org.number");
                            // The organization number fills the %s placeholder in the message.
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("仅用户有权限的成员实体数据可变更数据生成方式，当前数据“ %s”不符合条件。", "MemberEntitySettleChangeMethodOp_1", "taxc-ictm", new Object[0])
                            ,number));
                        }
                    }
                }
            }
        });
    }

}
