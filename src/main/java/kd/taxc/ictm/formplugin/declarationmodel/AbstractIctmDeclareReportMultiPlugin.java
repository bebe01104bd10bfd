/*
 * Base for declaration and draft edit pages that keeps toolbar buttons in step with a read or edit
 * state. The state is read from the show parameter's status on bind. It switches to edit after the
 * "edit" operation and back to read on the "cancel" item. Each switch reads the org and the
 * skssqq/skssqz period from the current data and passes them to setBtnStatus. It then calls
 * setExtendControllsStatus so subclasses can toggle their own controls.
 */
package kd.taxc.ictm.formplugin.declarationmodel;

import java.util.EventObject;
import java.util.HashMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.formplugin.taxdeclare.AbstractDeclareReportMultiPlugin;
import kd.taxc.ictm.business.declarereport.extension.IctmDeclareDraftServiceImpl;
import kd.taxc.ictm.common.util.DateUtils;

/**
 * @description: 关联交易申报表/底稿编辑界面基类
 */
public abstract class AbstractIctmDeclareReportMultiPlugin extends AbstractDeclareReportMultiPlugin {

    /** 查看状态 */
    protected static final String STATUS_READ = "read";
    /** 编辑状态 */
    protected static final String STATUS_EDIT = "edit";

    /**
     * 模板类型
     */
    public abstract String getTemplateType();

    /**
     * 体系模型编码
     */
    public String getModelNumber() {
        return MultiTableEnum.TSCOO1.getModel();
    }

    /**
     * 打开页面时按页面状态设置按钮
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Only VIEW starts in read. ADDNEW, EDIT and any other status start in edit.
        refreshBtnStatus(OperationStatus.VIEW.equals(getView().getFormShowParameter().getStatus()) ? STATUS_READ : STATUS_EDIT);
    }

    /**
     * 修改后进入编辑状态
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        // The operation's key must be exactly "edit" for the page to switch. Other operations
        // leave the buttons as they are.
        if (STATUS_EDIT.equals(evt.getOperateKey())) {
            refreshBtnStatus(STATUS_EDIT);
        }
    }

    /**
     * 取消后回到查看状态
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("cancel".equals(evt.getItemKey())) {
            refreshBtnStatus(STATUS_READ);
        }
    }

    private void refreshBtnStatus(String operationStatus) {
        DynamicObject data = getModel().getDataEntity();
        // DateUtils.format turns a missing date into null, so an overriding setBtnStatus can
        // receive null period bounds.
        setBtnStatus(data.getString("org.id"), DateUtils.format(data.getDate("skssqq")), DateUtils.format(data.getDate("skssqz")), operationStatus);
        setExtendControllsStatus(operationStatus);
    }

    /**
     * 设置工具栏按钮状态：查看状态可修改，编辑状态可保存、取消
     *
     * @param operationStatus 页面状态：read查看，edit编辑
     */
    protected void setBtnStatus(String orgid, String startDate, String endDate, String operationStatus) {
        // The base ignores orgid and the dates. Any status other than "read" is handled as edit.
        boolean isRead = STATUS_READ.equals(operationStatus);
        getView().setVisible(isRead, new String[]{"edit"});
        getView().setVisible(!isRead, new String[]{"save", "cancel"});
    }

    /**
     * 设置扩展控件状态，由子类实现
     *
     * @param operationType 页面状态：read查看，edit编辑
     */
    protected void setExtendControllsStatus(String operationType) {
    }

    /**
     * 申报取数前补充申报请求参数，由子类实现
     */
    protected DeclareRequestModel setRequestModel(DeclareRequestModel requestModel) {
        return requestModel;
    }

    /**
     * 生成单据编号：RPTF-WP-组织编码-申报年度
     */
    protected String createNumber() {
        DynamicObject data = getModel().getDataEntity();
        // The period bounds and org id are read from the current data, so they should be filled
        // before a number is requested.
        return new IctmDeclareDraftServiceImpl().getBillNumber(data.getDate("skssqq"), data.getDate("skssqz"),
                data.getString("org.id"), new HashMap<>(0));
    }
}
