/*
 * Keeps a member entity settlement record consistent while it is imported, loaded, edited and
 * saved. Imports and manual edits both derive non-related income as total income minus related
 * income, and imports also reject a negative employee count. On load, the record is read back from
 * storage to decide which fields stay editable. On save, its covered period is checked against the
 * fiscal year held by the view two levels above it.
 */
package kd.taxc.ictm.formplugin.settle;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.ictm.business.permission.PermissionBusiness;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

public class MemberEntitySettleDetailPlugin extends AbstractBillPlugIn {

    private static final Log logger = LogFactory.getLog(MemberEntitySettleDetailPlugin.class);

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        Map<String, Object> sourceData = e.getSourceData();
        BigDecimal relateincome = getBigDecimal(sourceData, "relateincome");
        BigDecimal allincome = getBigDecimal(sourceData, "allincome");
        sourceData.put("nonrelateincome", allincome.subtract(relateincome));

        //校验雇员人数
        BigDecimal employeesnum = getBigDecimal(sourceData, "employeesnum");
        // Only a value below zero cancels the row; zero passes, and so does an unparsable count,
        // since it reads as zero.
        if (BigDecimal.ZERO.compareTo(employeesnum) > 0) {
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("雇员人数不能为负数。", "MemberEntitySettleDetailPlugin_3", "taxc-ictm"));
        }
    }

    public void afterLoadData(EventObject e) {
        // The stored copy of the record decides the locks; when none is found, no field state is
        // changed here.
        Long id = (Long) this.getModel().getDataEntity().get("id");
        DynamicObject dyo = BusinessDataServiceHelper.loadSingle(id, "ictm_member_settle");
        if (dyo != null) {
            // Income, tax, asset and headcount fields are locked when the stored data generation
            // method equals GZQS, ignoring case, and unlocked otherwise.
            this.getView().setEnable(!IctmEntityConstant.GZQS
                    .equalsIgnoreCase(dyo.getString("datagenermethod")), new String[] {"nonrelateincome", "relateincome", "allincome",
                    "relatedinvestment", "sqlrhks", "sjsds", "jtdqsds", "retainedearnings", "tangibleassets", "employeesnum"});
            // Remark and period fields are editable only if the current user passes this check
            // against the record's organization.
            Boolean hasPermission = PermissionBusiness.checkPermission(RequestContext.get().getCurrUserId(), dyo.getLong("org.id"), "ictm_member_settle", "4715a0df000000ac");
            this.getView().setEnable(hasPermission, new String[] {"remark", "startdate", "enddate"});
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate formOperate = (AbstractOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("save".equalsIgnoreCase(operateKey)) {
            Date startDate = this.getModel().getDataEntity(true).getDate("startdate");
            Date endDate = this.getModel().getDataEntity(true).getDate("enddate");
            // The fiscal year comes from the view two levels up, so this form must be opened
            // beneath such a view; a missing date on either side skips every check.
            Date initStartDate = this.getView().getParentView().getParentView().getModel().getDataEntity().getDate("startdate");
            Date initEndDate = this.getView().getParentView().getParentView().getModel().getDataEntity().getDate("enddate");
            if (startDate == null || endDate == null || initStartDate == null || initEndDate == null) {
                return;
            }
            // Here the period only has to overlap the fiscal year, not lie inside it. A period that
            // starts before the year and ends within it passes here; the save operation refuses it.
            // The first failing check cancels the save with its own message.
            if (initStartDate.compareTo(endDate) > 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据涵盖期间止位于集团会计年度开始时间前。", "MemberEntitySettleDetailPlugin_0", "taxc-ictm"));
                args.setCancel(true);
                return;
            }
            // A period starting in year N+1 fails here.
            if (startDate.compareTo(initEndDate) > 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据涵盖期间起位于集团会计年度结束时间后。", "MemberEntitySettleDetailPlugin_1", "taxc-ictm"));
                args.setCancel(true);
                return;
            }
            // Checked last, so a reversed period that also misses the fiscal year reports the
            // fiscal-year message instead.
            if (startDate.compareTo(endDate) > 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据涵盖期间止位于数据涵盖期间起前。", "MemberEntitySettleDetailPlugin_2", "taxc-ictm"));
                args.setCancel(true);
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // With allincome 500 and relateincome 200 the result is 300; clearing a field, or either
        // income being empty, leaves nonrelateincome as it was.
        if ("relateincome".equalsIgnoreCase(name) || "allincome".equalsIgnoreCase(name)) {
            if (changeData[0].getNewValue() == null) {
                return;
            }
            BigDecimal relateincome = this.getModel().getDataEntity().getBigDecimal("relateincome");
            if (relateincome == null) {
                return;
            }
            BigDecimal allincome = this.getModel().getDataEntity().getBigDecimal("allincome");
            if (allincome == null) {
                return;
            }
            // The value is written to the data entity directly, so the field is refreshed on
            // screen explicitly.
            this.getModel().getDataEntity().set("nonrelateincome", allincome.subtract(relateincome));
            this.getView().updateView("nonrelateincome");
        }
    }

    /**
     * 读取导入数据中的数值，缺失或无法解析时返回0
     */
    private BigDecimal getBigDecimal(Map<String, Object> sourceData, String key) {
        // Only String and BigDecimal values are converted; any other type, such as an Integer or
        // Double, returns zero just like a missing key, a null or an unparsable string.
        BigDecimal result = BigDecimal.ZERO;
        try {
            if (!sourceData.containsKey(key)) return result;
            Object value = sourceData.get(key);
            if (value == null) return result;
            if (value instanceof String) {

                return new BigDecimal((String) value);
            } else if (value instanceof BigDecimal) {
                return (BigDecimal) value;
            }
        } catch (Exception e) {
            logger.error("parse error", e.getMessage());
            return result;
        }
        return result;
    }

}
