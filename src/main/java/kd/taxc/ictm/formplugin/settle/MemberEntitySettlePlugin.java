/*
 * Holds a group fiscal year and a currency, and embeds a list of member settlement records,
 * filtered by those values, in the listcontent container. A new form takes its year from the
 * caller's startdate and enddate parameters, or else from the calendar year before the current
 * one, and then opens the list. Date edits are snapped and checked to be a whole calendar year.
 * Choosing rmb triggers a currency update for that year, and each accepted change reopens the list
 * with the current values. Closing the embedded list closes this form too.
 */
package kd.taxc.ictm.formplugin.settle;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

import org.apache.commons.lang3.StringUtils;

public class MemberEntitySettlePlugin extends AbstractFormPlugin {

    private static final String KEY_TOOLBAR = "toolbarap";
    private static final String LIST_CONTENT = "listcontent";
    private static final String CLOSE = "close";

    @Override
    public void registerListener(EventObject e) {
        addItemClickListeners(KEY_TOOLBAR);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Both parameters must be present; with only one, the caller's value is ignored and the
        // default year is used.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        if(customParams.containsKey("startdate") && customParams.containsKey("enddate")){
            getView().getModel().setValue("startdate",customParams.get("startdate"));
            getView().getModel().setValue("enddate",customParams.get("enddate"));
        }else {
            //获取上一年度
            Date endDate = DateUtils.getLastDateOfYear(DateUtils.addYear(new Date(), -1));
            getView().getModel().setValue("startdate", DateUtils.getFirstDateOfYear(DateUtils.addYear(new Date(), -1)));
            getView().getModel().setValue("enddate", endDate);
        }
        openChildPage();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        Object newValue = changeSet[0].getNewValue();
        // Clearing a field that had a value puts the old value back and skips the list refresh, so
        // a date or currency cannot be emptied once set.
        if (newValue == null && null != changeSet[0].getOldValue()) {
            getModel().getDataEntity().set(name, changeSet[0].getOldValue());
            getView().updateView(name);
            return;
        }

        if ("startdate".equals(name)) {
            if (newValue == null) {
                return;
            }
            //是否公历整年度
            int startMonth = DateUtils.getMonthOfDate((Date) newValue);
            int startDay = DateUtils.getDayOfDate((Date)newValue);
            // A start on 1 January snaps the end date to 31 December of that year; any other start
            // keeps the end date and fails the check below.
            if(startMonth==1&&startDay==1){
                getModel().getDataEntity().set("enddate",DateUtils.getLastDateOfYear((Date) newValue));
                getView().updateView("enddate");
            }
            boolean yearDate = isYearDate((Date) newValue, getModel().getDataEntity().getDate("enddate"));
            // On failure the error is shown and the new value stays, but the list is not reopened.
            // For example, moving the start to 1 April leaves the list showing the last accepted
            // year.
            if (!yearDate) {
                getView().showErrorNotification(ResManager.loadKDString("会计年度必须为公历整年。", "MemberEntitySettlePlugin_0", "taxc-ictm"));
                return;
            }
        } else if ("enddate".equals(name)) {
            if (newValue == null) {
                return;
            }
            //是否公历整年度
            int endMonth = DateUtils.getMonthOfDate((Date)newValue);
            int endDay = DateUtils.getDayOfDate((Date)newValue);
            // Mirrors the start-date case: an end on 31 December pulls the start date back to 1
            // January of that year.
            if(endMonth==12&&endDay==31){
                getModel().getDataEntity().set("startdate",DateUtils.getFirstDateOfYear((Date) newValue));
                getView().updateView("startdate");
            }
            boolean yearDate = isYearDate(getModel().getDataEntity().getDate("startdate"), (Date) newValue);
            if (!yearDate) {
                getView().showErrorNotification(ResManager.loadKDString("会计年度必须为公历整年。", "MemberEntitySettlePlugin_0", "taxc-ictm"));
                return;
            }
        }else if("currency".equals(name)){
          String newValueStr = (String)newValue;
          Date initStartDate = (Date) this.getView().getModel().getValue("startdate");
          Date initEndDate = (Date) this.getView().getModel().getValue("enddate");
          // Only rmb, in any case, calls the update with the current fiscal year; the list is
          // reopened afterwards for every currency.
          if("rmb".equalsIgnoreCase(newValueStr)){
              SettleFacility.updateCny(initStartDate, initEndDate);
          }
        }
        openChildPage();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (StringUtils.equals(closedCallBackEvent.getActionId(), CLOSE)) {
            getView().close();
        }
    }

    /**
     * True only when both dates fall in the same year, the start is 1 January and the end is 31
     * December; months are compared as 1 to 12.
     */
    private boolean isYearDate(Date startDate, Date endDate) {
        int startYear = DateUtils.getYearOfDate(startDate);
        int startMonth = DateUtils.getMonthOfDate(startDate);
        int startDay = DateUtils.getDayOfDate(startDate);
        int endYear = DateUtils.getYearOfDate(endDate);
        int endMonth = DateUtils.getMonthOfDate(endDate);
        int endDay = DateUtils.getDayOfDate(endDate);
        return startYear == endYear && startMonth == 1 && startDay == 1 && endMonth == 12 && endDay == 31;
    }

    private void openChildPage() {
        // The list receives the dates as formatted strings and falls back to the BWB currency when
        // none is set. The new page id is cached under listcontent, replacing the previous one.
        Map<String, Object> customParams = new HashMap<>(8);
        Date startDate = (Date) this.getView().getModel().getValue("startdate");
        Date endDate = (Date) this.getView().getModel().getValue("enddate");
        String currency = (String) this.getView().getModel().getValue("currency");
        if (StringUtils.isEmpty(currency)) {
            currency = IctmEntityConstant.BWB;
        }
        customParams.put("startdate", DateUtils.format(startDate));
        customParams.put("enddate", DateUtils.format(endDate));
        customParams.put("currency", currency);
        String childPageId = showBillList(LIST_CONTENT, "ictm_member_settle", this.getView(), customParams);
        this.getPageCache().put(LIST_CONTENT, childPageId);
    }
    /**
     * Shows pageName as a bos_list inside the targetKey container of the given view, replacing a
     * null parameter map with an empty one, and returns the new page's id.
     */
    public String showBillList(String targetKey, String pageName, IFormView view, Map<String,Object> customParams){
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(pageName);
        listShowParameter.setFormId("bos_list");
        listShowParameter.setCloseCallBack(new CloseCallBack(this, CLOSE));
        if(customParams==null){
            listShowParameter.setCustomParams(new HashMap<>());
        }else {
            listShowParameter.setCustomParams(customParams);
        }
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        view.showForm(listShowParameter);
        return listShowParameter.getPageId();
    }
}
