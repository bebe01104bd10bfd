/*
 * Handles two list operations on related-financing records after they run. Batch edit opens a
 * modal edit form for the selected rows, but only when they all fall in one year. It passes the
 * row ids and that year to the form, and closedCallBack refreshes the list when the form returns
 * "1". Calculating annualized principal derives each selected row's principal from its interest
 * and agreed rate, sets the year bounds, saves the rows and refreshes the list.
 */
package kd.taxc.ictm.formplugin.associatedledger.relatedfinancing;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.ictm.business.relatedfinancing.RelatedFinancingBusiness;
import kd.taxc.ictm.common.util.DateUtils;

/**
 * 关联融资列表插件，用于处理关联融资数据列表相关操作，处理批量编辑、计算年化本金操作，进行年度校验、批量编辑表单展示、年化本金计算等操作
 */
public class RelatedFinancingListPlugin extends AbstractListPlugin {

  //批量编辑按钮
  private static final String BTN_BATCH_EDIT_SIGN = "batchedit";

  //计算年化本金按钮
  private static final String BTN_CALC_AP_SIGN = "calcap";

  /**
   * Runs after the platform operation finishes and dispatches on its key; any other key is
   * ignored.
   */
  @Override
  public void afterDoOperation(AfterDoOperationEventArgs evt) {
    String operateKey = evt.getOperateKey();
    switch (operateKey) {
      case BTN_BATCH_EDIT_SIGN:
        batchEdit();
        break;
      case BTN_CALC_AP_SIGN:
        calculateAnnualizedPrincipal();
        break;
      default:
    }
  }

  /**
   * 批量编辑
   */
  private void batchEdit() {
    List<Long> selectedDataIds = getSelectedDataId();
    DynamicObjectCollection dataCollection = RelatedFinancingBusiness.queryDataById(selectedDataIds, "year");
    // Reduces the selected rows to their distinct calendar years. For example, two rows dated in
    // 2022 and one in 2023 give [2022, 2023], which is rejected below.
    List<Integer> yearList = dataCollection.stream().map(p -> DateUtils.getYear(p.getDate("year"))).distinct().collect(Collectors.toList());
    //仅年度相同的数据允许批量编辑
    if (yearList.size() > 1) {
      this.getView().showErrorNotification(ResManager.loadKDString("仅年度相同的数据允许批量编辑，请重新选择。", "RelatedFinancingListPlugin_0", "taxc-ictm"));
      return;
    }
    FormShowParameter param = new FormShowParameter();
    Map<String, Object> customParams = new HashMap<>(1);
    // Ids are joined with commas through a Set, so duplicates are dropped and the original order
    // is not kept.
    customParams.put(RelatedFinancingBatchEditPlugin.CUSTOM_PARAM_ID_KEY, String.join(",", selectedDataIds.stream().map(p -> p.toString()).collect(Collectors.toSet())));
    customParams.put(RelatedFinancingBatchEditPlugin.CUSTOM_PARAM_YEAR_KEY, String.valueOf(yearList.get(0)));
    param.setCustomParams(customParams);
    param.setFormId("ictm_financing_batchedit");
    param.getOpenStyle().setShowType(ShowType.Modal);
    // The action id given here is the one closedCallBack checks for.
    CloseCallBack callBack = new CloseCallBack(this, BTN_BATCH_EDIT_SIGN);
    param.setCloseCallBack(callBack);
    this.getView().showForm(param);
  }

  /**
   * 计算年化本金
   */
  private void calculateAnnualizedPrincipal() {
    List<Long> selectedDataIds = getSelectedDataId();
    DynamicObject[] dataCollection = RelatedFinancingBusiness.getDataById(selectedDataIds);
    // Validates every row before changing any of them. A single row with a null or zero rate
    // blocks the whole selection, and nothing is saved.
    if (Arrays.stream(dataCollection).anyMatch(
        p -> p.getBigDecimal("agreedinterestrate") == null
            || BigDecimal.ZERO.compareTo(p.getBigDecimal("agreedinterestrate")) == 0)) {
      List<String> numbers = Arrays.stream(dataCollection).filter(
              p -> p.getBigDecimal("agreedinterestrate") == null
                  || p.getBigDecimal("agreedinterestrate").compareTo(BigDecimal.ZERO) == 0)
          .map(p -> p.getString("number")).collect(Collectors.toList());
      this.getView().showTipNotification(
          String.format(ResManager.loadKDString("“交易编号:%1$s”未维护约定利率（%%），不允许计算年化本金。", "RelatedFinancingListPlugin_1", "taxc-ictm"),
              String.join("、", numbers)));
      return;
    }
    for (DynamicObject data : dataCollection) {
      // The rate is a percentage, so principal = interest × 100 / rate, rounded half-up to 2
      // decimals. For example, interest 5000 at rate 4 gives 500000 / 4 = 125000.00, and interest
      // 100 at rate 3 gives 3333.33.
      data.set("principalamount",
          data.getBigDecimal("interestamount").multiply(new BigDecimal(100))
              .divide(data.getBigDecimal("agreedinterestrate"), 2, RoundingMode.HALF_UP));
      Date year = data.getDate("year");
      // Sets the first and last date of the record's year.
      data.set("yearstartdate", DateUtils.getFirstDateOfYear(year));
      data.set("yearenddate", DateUtils.getLastDateOfYear(year));
    }
    // Saves all modified rows in one call, then refreshes the list so the new values show.
    SaveServiceHelper.save(dataCollection);
    this.getView().showSuccessNotification(
        ResManager.loadKDString("计算年化本金成功。", "RelatedFinancingListPlugin_2", "taxc-ictm"));
    this.getView().invokeOperation("refresh");
  }

  /**
   * 获取选中行id
   */
  private List<Long> getSelectedDataId() {
    // Casts each primary key to Long.
    return this.getSelectedRows().stream().map(p -> (Long) p.getPrimaryKeyValue()).collect(Collectors.toList());
  }

  /**
   * 关闭回调
   */
  @Override
  public void closedCallBack(ClosedCallBackEvent event) {
    // Shows success and refreshes only when the batch-edit form returned "1"; any other close
    // leaves the list unchanged.
    if (BTN_BATCH_EDIT_SIGN.equals(event.getActionId()) && "1".equals(event.getReturnData())) {
      this.getView().showSuccessNotification(
          ResManager.loadKDString("批量编辑成功。", "RelatedFinancingListPlugin_3", "taxc-ictm"));
      this.getView().invokeOperation("refresh");
    }
  }
}
