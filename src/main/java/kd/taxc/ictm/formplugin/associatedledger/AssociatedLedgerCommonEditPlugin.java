/*
 * Shared edit-form behaviour for associated ledger bills, built on TaxOrgCommonEditPlugin. A new
 * bill gets its tax organization copied from the organization field and a default year, and any
 * later change to the organization field repeats that copy. After binding, the save button is
 * disabled in view mode when a permission check on the parent view fails.
 */
package kd.taxc.ictm.formplugin.associatedledger;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.ictm.common.util.PermissionUtils;
import kd.taxc.ictm.formplugin.common.TaxOrgCommonEditPlugin;

public class AssociatedLedgerCommonEditPlugin extends TaxOrgCommonEditPlugin {


    protected static final String FIELD_YEAR_SIGN = "year";
    protected static final String FIELD_TAX_ORG_SIGN = "taxorg";
    protected static final String BTN_SAVE_SIGN = "btnsave";

    /**
     * 新增状态 赋值
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        setTaxOrgValue();
        // The year defaults to the first day of the previous calendar year: in year N the value is
        // January 1 of N-1.
        Date defaultYear = DateUtils.addYear(DateUtils.getFirstDateOfYear(new Date()), -1);
        this.getModel().setValue(FIELD_YEAR_SIGN, defaultYear);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
    }

    /**
     * 根据组织设置税务组织
     */
    protected void setTaxOrgValue() {
        DynamicObject org = (DynamicObject) this.getModel().getValue(FIELD_ORG_SIGN);
        if (org != null) {
            this.getModel().setValue(FIELD_TAX_ORG_SIGN, org.getLong("id"));
        }
    }

    /**
     * 查看状态下无保存权限时禁用保存按钮
     */
    @Override
    public void afterBindData(EventObject e) {
        // 获取表单初始状态
        OperationStatus status = getView().getFormShowParameter().getStatus();
        // Without a parent view no permission check runs, and the save button keeps its state. The
        // check uses a fixed permission id and asks the parent view, while the status comes from
        // the form's show parameters.
        if (getView().getParentView() == null){
            return;
        }
        //有保存权限则允许保存
        boolean hasSpecificPerm = PermissionUtils.hasSpecificPerm(getView().getParentView(), "4715a0df000000ac");
        if (OperationStatus.VIEW.equals(status) && !hasSpecificPerm) {
            this.getView().setEnable(Boolean.FALSE, BTN_SAVE_SIGN);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldName = e.getProperty().getName();
        // Only changes to the organization field refresh the tax organization.
        if (FIELD_ORG_SIGN.equals(fieldName)) {
            setTaxOrgValue();
        }
    }

}
