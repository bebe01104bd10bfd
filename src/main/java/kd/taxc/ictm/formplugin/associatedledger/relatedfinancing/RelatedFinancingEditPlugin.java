/*
 * Edit form for one related financing record that adds a duplicate warning to saving. A save first
 * passes the date check shared with the batch dialog, then looks for a suspected duplicate; a
 * match cancels the save and asks the user. Confirming sets a page-cache flag and re-invokes save
 * so that beforeDoOperation skips the check, then clears the flag. A successful save notifies the
 * parent view and closes this form.
 */
package kd.taxc.ictm.formplugin.associatedledger.relatedfinancing;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Save;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.ictm.common.util.DateUtils;
import kd.taxc.ictm.formplugin.associatedledger.AssociatedLedgerCommonEditPlugin;

public class RelatedFinancingEditPlugin extends AssociatedLedgerCommonEditPlugin {

    private static final String FIELD_RELATED_PARTY_SIGN = "relatedparty";
    private static final String FIELD_INTEREST_AMOUNT_SIGN = "interestamount";
    public static final String FIELD_YEAR_START_DATE = "yearstartdate";
    public static final String FIELD_YEAR_END_DATE = "yearenddate";
    private static final String FIELD_TRANSACTION_DESC = "transactiondesc";
    /**
     * Page-cache key for the confirmed-save flag; it has the same text as the confirm callback id
     * below, but the two are used independently.
     */
    private static final String CACHE_ENSURE_SAVE_KEY = "ensureSave";
    private static final String BTN_SAVE_OPERATE_CODE = "save";
    private static final String SAVE_CONFIRM_CALLBACK_ID = "ensureSave";
    private static final String SYSTEM_TYPE = "taxc_ictm_formplugin";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only the Save operation is intercepted. A false check result cancels it, whether the
        // dates were invalid or a confirm dialog is now waiting.
        if (args.getSource() instanceof Save) {
            // The cache flag is set only after the user confirms the duplicate warning, so the
            // re-invoked save skips the check. The flag is cleared once that save has run, so later
            // saves from this page are checked again.
            if (!Boolean.TRUE.toString().equals(this.getPageCache().get(CACHE_ENSURE_SAVE_KEY))){
                if (!beforeSaveCheck()){
                    args.setCancel(true);
                    return;
                }
            }
        }
    }

    private boolean beforeSaveCheck(){
        RelatedFinancingEditValidatePlugin relatedFinancingEditValidatePlugin = new RelatedFinancingEditValidatePlugin(getView());
        Date yearStartDate = (Date)this.getModel().getValue(FIELD_YEAR_START_DATE);
        Date yearEndDate = (Date)this.getModel().getValue(FIELD_YEAR_END_DATE);
        // The year field holds a date, so only its calendar year is compared with the in-year
        // dates.
        int year = DateUtils.getYear((Date) this.getModel().getValue(FIELD_YEAR_SIGN));
        // The validator shows its own date error, so this branch only stops the save.
        if(!relatedFinancingEditValidatePlugin.checkYearStartEndDate(yearStartDate, yearEndDate,year)){
            return false;
        }

        DynamicObject org = (DynamicObject)this.getModel().getValue(FIELD_ORG_SIGN);
        Object yearDate = this.getModel().getValue(FIELD_YEAR_SIGN);
        DynamicObject relatedParty = (DynamicObject)this.getModel().getValue(FIELD_RELATED_PARTY_SIGN);
        Object interestAmount = this.getModel().getValue(FIELD_INTEREST_AMOUNT_SIGN);
        // Without org, related party or description there is nothing to compare; the save goes on.
        if (org == null || relatedParty == null || this.getModel().getValue(FIELD_TRANSACTION_DESC) == null) {
            return true;
        }
        // A record counts as a suspected duplicate when org, year, related party, interest amount
        // and transaction description all match.
        QFilter filter = new QFilter("org.id", "=", org.getLong("id"))
                .and("year", "=", yearDate)
                .and(FIELD_RELATED_PARTY_SIGN + ".id", "=", relatedParty.getLong("id"))
                .and(FIELD_INTEREST_AMOUNT_SIGN, "=", interestAmount)
                .and(FIELD_TRANSACTION_DESC, "=", this.getModel().getValue(FIELD_TRANSACTION_DESC).toString())
                .and("masterid", "!=", this.getModel().getValue("masterid"));
        // The masterid condition leaves out the record being edited, so resaving it does not match
        // itself; the interest amount has to be equal for a match.
        if (QueryServiceHelper.exists("ictm_related_financing", new QFilter[]{filter})) {
            // The callback id ties the user's answer to confirmCallBack below. The Cancel button
            // is labelled to return to editing and Yes to confirm saving.
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(SAVE_CONFIRM_CALLBACK_ID, this);
            Map<Integer, String> btnNameMap = new HashMap<>(2);
            btnNameMap.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "RelatedFinancingEditPlugin_7", SYSTEM_TYPE, new Object[0]));
            btnNameMap.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认保存", "RelatedFinancingEditPlugin_8", SYSTEM_TYPE, new Object[0]));
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            String tipMsg = ResManager.loadKDString("检测到交易疑似重复，请确认是否保存。", "RelatedFinancingEditPlugin_9", SYSTEM_TYPE, new Object[0]);
            this.getView().showConfirm(tipMsg, "", options, ConfirmTypes.Save, confirmCallBackListener, btnNameMap);
            // Returning false cancels this save; if the user confirms, the dialog's callback
            // starts a new one.
            return  false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        // Only a successful save closes the form; a failed save leaves it open for further
        // editing.
        if (eventArgs.getOperateKey().equals(BTN_SAVE_OPERATE_CODE) && eventArgs.getOperationResult().isSuccess()) {
            getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存成功。", "RelatedFinancingEditPlugin_10", SYSTEM_TYPE, new Object[0]));
            this.getView().close();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Any other answer, or a different callback id, leaves the save cancelled and the form
        // unchanged.
        if (SAVE_CONFIRM_CALLBACK_ID.equals(event.getCallBackId()) && event.getResult().equals(MessageBoxResult.Yes)) {
            this.getPageCache().put(CACHE_ENSURE_SAVE_KEY, Boolean.TRUE.toString());
            this.getView().invokeOperation(BTN_SAVE_OPERATE_CODE);
            this.getPageCache().remove(CACHE_ENSURE_SAVE_KEY);
        }
    }
}
