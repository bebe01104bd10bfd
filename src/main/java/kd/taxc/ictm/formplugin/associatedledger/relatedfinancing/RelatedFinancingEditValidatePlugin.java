/*
 * Checks the in-year occupancy start and end dates against a target year. It shows an error
 * notification on the given view for the first rule broken and returns false, or returns true when
 * the dates pass.
 */
package kd.taxc.ictm.formplugin.associatedledger.relatedfinancing;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.IFormView;
import kd.taxc.ictm.common.util.DateUtils;

public class RelatedFinancingEditValidatePlugin {
    private static final String SYSTEM_TYPE = "taxc_ictm_formplugin";
    private IFormView view;

    public RelatedFinancingEditValidatePlugin(IFormView view) {
        this.view = view;
    }

    /**
     * Both dates empty is allowed, while exactly one empty fails. When both are set, each must
     * fall in the given year, compared by calendar year only, and the end may not come before the
     * start; equal dates pass. With year N, a start in N and an end in N+1 fails on the
     * end-after-year check.
     */
    public boolean checkYearStartEndDate(Date yearStartDate, Date yearEndDate,int year){
        if (ObjectUtils.isEmpty(yearStartDate) && ObjectUtils.isEmpty(yearEndDate)) {
            return true;
        }

        //若年内起始日为空，截止日不为空的情况
        if (ObjectUtils.isEmpty(yearStartDate) && !ObjectUtils.isEmpty(yearEndDate)) {
            view.showErrorNotification(ResManager.loadKDString("年内占用起始日为空。", "RelatedFinancingEditPlugin_0", SYSTEM_TYPE, new Object[0]));
            return false;
        }

        if (!ObjectUtils.isEmpty(yearStartDate) && ObjectUtils.isEmpty(yearEndDate)) {
            view.showErrorNotification(ResManager.loadKDString("年内占用截止日为空。", "RelatedFinancingEditPlugin_1", SYSTEM_TYPE, new Object[0]));
            return false;
        }


        //若存在年内占用起始日
        if(DateUtils.getYear(yearStartDate)<year){
            view.showErrorNotification(ResManager.loadKDString("年内占用起始日位于年度开始前。", "RelatedFinancingEditPlugin_2", SYSTEM_TYPE, new Object[0]));
            return false;
        }

        if(DateUtils.getYear(yearStartDate)>year){
            view.showErrorNotification(ResManager.loadKDString("年内占用起始日位于年度结束后。", "RelatedFinancingEditPlugin_3", SYSTEM_TYPE, new Object[0]));
            return false;
        }

        //若存在年内占用截止日
        if(DateUtils.getYear(yearEndDate)<year){
            view.showErrorNotification(ResManager.loadKDString("年内占用截止日位于年度开始前。", "RelatedFinancingEditPlugin_4", SYSTEM_TYPE, new Object[0]));
            return false;
        }

        if(DateUtils.getYear(yearEndDate)>year){
            view.showErrorNotification(ResManager.loadKDString("年内占用截止日位于年度结束后。", "RelatedFinancingEditPlugin_5", SYSTEM_TYPE, new Object[0]));
            return false;
        }

        // This is reached only when both dates fall in the target year, so the comparison is
        // within that year.
        if(yearEndDate.compareTo(yearStartDate)<0){
            view.showErrorNotification(ResManager.loadKDString("年内占用截止日位于年内占用起始日前。", "RelatedFinancingEditPlugin_6", SYSTEM_TYPE, new Object[0]));
            return false;
        }
        return true;
    }
}
