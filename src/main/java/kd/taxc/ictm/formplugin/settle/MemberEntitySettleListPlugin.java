/*
 * Backs a list of ictm_member_settle records limited to the start date, end date and currency held
 * on the parent view's model, which every handler reads again and never caches. Toolbar clicks are
 * checked in beforeItemClick. Reset and retrieve end in a confirm dialog whose answer reaches
 * confirmCallBack, which recalculates each row through SettleFacility. Add-new opens the
 * ictm_member_org dialog after its operation, and the orgs it returns are calculated in
 * closedCallBack. Clicking an amount opens a rule-fetch dialog whose returned value is written
 * back in closedCallBack. After each data bind, cells with nonzero manual adjustments are shaded.
 */
package kd.taxc.ictm.formplugin.settle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.rulefetch.RuleFetchServiceImpl;
import kd.taxc.bdtaxr.common.dto.rulefetch.RuleFetchMainDto;
import kd.taxc.bdtaxr.common.tctb.common.util.TreeUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.constant.IctmEntityConstant;
import kd.taxc.ictm.common.enums.MemberEntityItemNameEnum;
import kd.taxc.ictm.common.enums.RecordTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class MemberEntitySettleListPlugin extends AbstractListPlugin {
    private static final Log LOGGER = LogFactory.getLog(MemberEntitySettleListPlugin.class);

    /**
     * The add-new operation key and also the close-callback action id of the org dialog, so
     * afterDoOperation and closedCallBack must agree on it.
     */
    private static final String ADDNEW = "addnew";
    private static final String BILLLISTAP = "billlistap";
    /**
     * Compared case-insensitively with the parent currency; when it matches, change-method,
     * delete, reset and retrieve are blocked.
     */
    private static final String RMB = "rmb";
    /**
     * A data-generation-method value: changeMethod writes it, and reset and retrieve refuse any
     * row carrying it.
     */
    private static final String SGLR = "sglr";

    @Override
    public void registerListener(EventObject e) {
        // The package-data listener passes every row-packaging event to packageData. The toolbar
        // listener is what routes clicks on toolbarap to beforeItemClick, so without it none of
        // the click checks below would run.
        BillList billlist = (BillList) this.getControl(BILLLISTAP);
        // 注册监听
        billlist.addPackageDataListener(packageEvent -> {
            packageData(packageEvent);
        });
        // 工具栏监听
        Toolbar toolbarMain = this.getControl("toolbarap");
        toolbarMain.addItemClickListener(this);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // 设置过滤条件
        Date initStartDate = (Date) getArg("startdate");
        Date initEndDate = (Date) getArg("enddate");
        // Restricts the list to the period chosen on the parent view; the same date filter picks
        // the rows in afterDoOperation and getDefaultList, so all three see one period.
        QFilter filter = SettleFacility.getDateFilter(initStartDate, initEndDate);
        e.addCustomQFilter(filter);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // 隐藏无需数据
        String currency = (String) this.getView().getParentView().getModel().getValue("currency");
        // With the BWB currency, the columns named by adding "cny" to a settle numeric field are
        // removed (field x hides column xcny). With any other currency, the plain numeric fields
        // and all currency columns are removed instead, so only the cny columns stay visible.
        if (IctmEntityConstant.BWB.equalsIgnoreCase(currency)) {
            List<String> cnyKeys = IctmEntityConstant.SETTLE_NUM_FILEDS.stream().map(m -> m.concat("cny")).collect(Collectors.toList());
            args.getListColumns().removeIf(m -> cnyKeys.contains(m.getListFieldKey()));
        } else {
            // The capacity of 8 is only a starting size; the list grows to hold the numeric fields
            // plus the six currency keys.
            List<String> cnyKeys = new ArrayList<>(8);
            cnyKeys.addAll(IctmEntityConstant.SETTLE_NUM_FILEDS);
            cnyKeys.addAll(Arrays.asList("currency.name", "currency", "currency_name", "capitalcurrency.name",
                    "capitalcurrency", "capitalcurrency_name"));
            args.getListColumns().removeIf(m -> cnyKeys.contains(m.getListFieldKey()));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // 设置涂色
        setCellColor();
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        ListSelectedRowCollection collection = billList.getSelectedRows();
        String currency = (String) this.getView().getParentView().getModel().getValue("currency");
        // Primary keys of the selected rows. The query runs only when some are selected, so
        // dyoList stays empty with no selection. org.number is loaded because
        // checkSelectedHasPermission uses it to name the failing orgs.
        List<Object> ids = collection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        List<DynamicObject> dyoList = new ArrayList<>(0);
        if (CollectionUtils.isNotEmpty(ids)) {
            QFilter filter = new QFilter("id", "in", ids);
            dyoList = QueryServiceHelper.query("ictm_member_settle", "id,org.id as org,org.number as number,datagenermethod",
                    filter.toArray());
        }
        // 修改数据生成方式
        if (StringUtils.equalsIgnoreCase(evt.getItemKey(), "changemethod")) {
            if (CollectionUtils.isEmpty(dyoList)) {
                return;
            }
            // Batch change needs every selected row to share one generation method; for example,
            // two rows with different methods give a distinct list of size 2 and the click is
            // cancelled.
            List<String> datagenerMethod = dyoList.stream().map(m -> m.getString("datagenermethod")).distinct().
                    collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(datagenerMethod) && datagenerMethod.size() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("多选时仅数据生成方式相同情况下可批量变更，当前数据不符合条件。",
                        "MemberEntitySettleListPlugin_0", "taxc-ictm"));
                evt.setCancel(true);
                return;
            }
            if (RMB.equalsIgnoreCase(currency)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请在本位币条件下操作。",
                        "MemberEntitySettleListPlugin_1", "taxc-ictm"));
                evt.setCancel(true);
                return;
            }
            // 校验汇率表
            checkExchangeMap(evt, dyoList);
        } else if ("tbldel".equalsIgnoreCase(evt.getItemKey())) {
            // Gives the same keys as ids. With nothing selected the method returns without
            // cancelling, so the delete operation goes ahead.
            List<Object> selectedIds = collection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(selectedIds)) {
                return;
            }
            if (RMB.equalsIgnoreCase(currency)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请在本位币条件下操作。",
                        "MemberEntitySettleListPlugin_1", "taxc-ictm"));
                evt.setCancel(true);
                return;
            }
        } else if ("resetdata".equalsIgnoreCase(evt.getItemKey())) {
            // 重置数据
            if (dyoList.size() > 0 && !checkSelectedHasPermission(dyoList, evt)) {
                return;
            }
            // Always ends the click: either cancelled on failure, or cancelled and replaced by a
            // confirm dialog whose answer reaches confirmCallBack as "resetdata".
            checkResetdataClick(evt);
        } else if ("retrievedata".equalsIgnoreCase(evt.getItemKey())) {
            // 重取数据
            if (dyoList.size() > 0 && !checkSelectedHasPermission(dyoList, evt)) {
                return;
            }
            // Follows the same pattern as reset, with the callback id "retrievedata".
            checkRetrievedata(evt);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        Date initStartDate = (Date) getArg("startdate");
        Date initEndDate = (Date) getArg("enddate");
        // Collects the orgs that already have a row in the period and passes them to the
        // org-picker dialog as JSON under existorgidList. The parameter is omitted when the period
        // is empty. The chosen orgs come back in closedCallBack under the ADDNEW action id.
        if (ADDNEW.equalsIgnoreCase(operateKey)) {
            // 新增成员实体
            // 查找所有组织
            DynamicObjectCollection allDataByPeriod = QueryServiceHelper.query("ictm_member_settle", "id,org,datagenermethod",
                    SettleFacility.getDateFilter(initStartDate, initEndDate).toArray());
            List<Long> orgIds = allDataByPeriod.stream().map(m -> m.getLong("org")).distinct().collect(Collectors.toList());
            Map<String, Object> customParams = new HashMap<>(8);
            if (CollectionUtils.isNotEmpty(orgIds)) {
                customParams.put("existorgidList", SerializationUtils.toJsonString(orgIds));
            }
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setStatus(OperationStatus.EDIT);
            formShowParameter.setFormId("ictm_member_org");
            StyleCss sc = new StyleCss();
            sc.setHeight("75%");
            sc.setWidth("60%");
            formShowParameter.getOpenStyle().setInlineStyleCss(sc);
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCustomParams(customParams);
            CloseCallBack callBack = new CloseCallBack(this, ADDNEW);
            formShowParameter.setCloseCallBack(callBack);
            this.getView().showForm(formShowParameter);
        } else if ("changemethod".equalsIgnoreCase(operateKey) && evt.getOperationResult().isSuccess()) {
            // 更变数据生成方式
            changeMethod();
        } else if ("delete".equalsIgnoreCase(operateKey) && evt.getOperationResult().isSuccess()) {
            // 删除重算
            SettleFacility.recalInterValue(new ArrayList<>(), initStartDate, initEndDate);
        }
    }

    /**
     * Runs after a successful change-method operation on the selected rows. beforeItemClick
     * already required all of them to share one method, so the first loaded record's method stands
     * for the whole batch. Rows of GZQS are zeroed and switched to SGLR; rows of any other method
     * are recalculated one by one.
     */
    private void changeMethod() {
        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        ListSelectedRowCollection collection = billList.getSelectedRows();
        List<Object> ids = collection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(ids)) {
            return;
        }

        QFilter filter = new QFilter("id", "in", ids);
        // Loads every field because the GZQS branch saves the whole object back.
        DynamicObject[] bwbDyoList = BusinessDataServiceHelper.load("ictm_member_settle", MetadataUtil.getAllFieldString("ictm_member_settle"), filter.toArray());
        // 更变数据生成方式
        String dataGenerMethod = bwbDyoList[0].getString("datagenermethod");
        Date initStartDate = (Date) getArg("startdate");
        Date initEndDate = (Date) getArg("enddate");
        // For each row, the item fields and the cny fields are zeroed, nonrelateincome is cleared,
        // the method is set to SGLR, and a zero manual fetch result is saved for each item with
        // the BGSJSCFS record type. After that, all rows are saved in one call.
        if (IctmEntityConstant.GZQS.equalsIgnoreCase(dataGenerMethod)) {
            for (DynamicObject bwbDyo : bwbDyoList) {
                // 设置默认0属性
                for (MemberEntityItemNameEnum nameEnum : MemberEntityItemNameEnum.values()) {
                    bwbDyo.set(nameEnum.getField(), BigDecimal.ZERO);
                }
                // 设置默认0本位币属性
                for (String field : IctmEntityConstant.SETTLE_NUM_FILEDS) {
                    // registeredcapital is skipped, so its cny value keeps whatever it held before
                    // the switch.
                    if ("registeredcapital".equalsIgnoreCase(field)) {
                        continue;
                    }
                    bwbDyo.set(field + "cny", BigDecimal.ZERO);
                }
                bwbDyo.set("nonrelateincome", BigDecimal.ZERO);
                bwbDyo.set("datagenermethod", SGLR);

                // Each row's own stored period is used, not the parent's, so the fetch records
                // line up with that row.
                Date startDate = bwbDyo.getDate("startdate");
                Date endDate = bwbDyo.getDate("enddate");

                for (MemberEntityItemNameEnum nameEnum : MemberEntityItemNameEnum.values()) {
                    RuleFetchMainDto fetchMainDto = SettleFacility.createNewManualRuleFetchMainDto(nameEnum, bwbDyo.getLong("org.id")
                            , startDate, endDate, BigDecimal.ZERO);
                    // 保存手工录入
                    SettleFacility.saveFetchResult(fetchMainDto, false, RecordTypeEnum.BGSJSCFS);
                }
            }
            SaveServiceHelper.save(bwbDyoList);
        } else {
            // 重新计算数据
            for (DynamicObject dyo : bwbDyoList) {
                // Recalculates one org at a time over the row's own dates, passing the parent
                // period as well, the false flag and the BGSJSCFS record type.
                List<Long> orgIds = Collections.singletonList(dyo.getLong("org.id"));
                Date startDate = dyo.getDate("startdate");
                Date endDate = dyo.getDate("enddate");
                SettleFacility.calAndSaveData(orgIds, startDate, endDate, initStartDate, initEndDate, false, RecordTypeEnum.BGSJSCFS);
            }
        }
        // 刷新页面
        billList.refresh();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Any list operation is cancelled while either parent date is empty, because the filters
        // and recalculations all need both bounds.
        Date initStartdate = (Date) this.getView().getParentView().getModel().getValue("startdate");
        Date initEnddate = (Date) this.getView().getParentView().getModel().getValue("enddate");
        if (initStartdate == null || initEnddate == null) {
            args.setCancel(true);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        String currency = (String) this.getView().getParentView().getModel().getValue("currency");
        // Drill-down is offered only in BWB mode and not on the org_number column; other
        // hyperlinks keep their default behaviour.
        if (IctmEntityConstant.BWB.equalsIgnoreCase(currency)) {
            String fieldName = hyperLinkClickEvent.getFieldName();
            if (!"org_number".equalsIgnoreCase(fieldName)) {
                BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
                ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
                Long pkId = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
                DynamicObject dyo = BusinessDataServiceHelper.loadSingle(pkId, "ictm_member_settle");
                IFormView view = this.getView();
                // 校验数据权限，无权限的组织不可下钻弹窗
                List<Long> orgIds = SettleFacility.getOrgListHasPermissionAll();
                if (!orgIds.contains(dyo.getLong("org.id"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("当前用户无该组织数据下钻弹框权限。", "MemberEntitySettleListPlugin_3",
                            "taxc-ictm"));
                    args.setCancel(true);
                    return;
                }
                // The dialog parameters come from the record and the clicked field; a
                // customCaption entry, when present, becomes the dialog title.
                Map<String, Object> customParams = SettleFacility.calCustomMap(dyo, fieldName);
                FormShowParameter param = new FormShowParameter();
                param.setFormId("bdtaxr_rule_fetch_dialog");
                param.setCustomParams(customParams);
                if (customParams.get("customCaption") != null) {
                    param.setCaption((String) customParams.get("customCaption"));
                }
                param.getOpenStyle().setShowType(ShowType.Modal);
                // The cell_click_popup id sends the dialog's return data to the second branch of
                // closedCallBack.
                CloseCallBack closeCallBack = new CloseCallBack(this, "cell_click_popup");
                param.setCloseCallBack(closeCallBack);
                view.showForm(param);
                // Cancelling after showForm stops the default hyperlink handling, so only the
                // dialog opens.
                args.setCancel(true);

            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        Object returnObj = event.getReturnData();
        Date initStartDate = (Date) getArg("startdate");
        Date initEndDate = (Date) getArg("enddate");
        if (ADDNEW.equals(event.getActionId()) && event.getReturnData() != null) {
            // 新增后回调
            String orgids = SerializationUtils.toJsonString(event.getReturnData());
            if (StringUtils.isEmpty(orgids)) {
                return;
            }
            List<Long> neworgList = SerializationUtils.fromJsonStringToList(orgids, Long.class);
            if (CollectionUtils.isEmpty(neworgList)) {
                return;
            }
            // 校验汇率表是否配置
            Map<Long, Object> exchangeMap = SystemParamUtil.getAppParameterBatch("ictm", "exchange", neworgList);
            Collection<Object> values = exchangeMap.values();
            if (values.contains(null)) {
                String msg = ResManager.loadKDString("请先前往基础服务云-公共设置-参数配置-系统参数-应用-税务云-关联交易管理维护年平均汇率表。",
                        "MemberEntitySettleListPlugin_4", "taxc-ictm");
                this.getView().showErrorNotification(msg);
                return;
            }

            // 重新计算数据
            SettleFacility.calAndSaveData(neworgList, initStartDate, initEndDate, initStartDate, initEndDate, false,
                    RecordTypeEnum.CREATENEW);
            // 区间重算
            SettleFacility.recalInterValue(neworgList, initStartDate, initEndDate);
            // 刷新页面
            billList.refresh();
        } else if (returnObj != null && "cell_click_popup".equals(event.getActionId())) {
            // The dialog returns cellid as the entity name, "#", then the field, e.g.
            // "ictm_member_settle#allincome" becomes field "allincome". adjustsumamout holds the
            // new amount as a string. The record is loaded before the null check, so a null amount
            // is a no-op apart from that read.
            Map<String, Object> returnData = (Map<String, Object>) returnObj;
            String cellId = (String) returnData.get("cellid");
            String value = (String) returnData.get("adjustsumamout");
            long sourceId = Long.parseLong(String.valueOf(returnData.get("sourceId")));
            DynamicObject dyo = BusinessDataServiceHelper.loadSingle(sourceId, "ictm_member_settle");
            String field = cellId.replace("ictm_member_settle#", "");
            if (value == null) {
                return;
            }
            dyo.set(field, new BigDecimal(value));
            // 同步更变非关联收入
            BigDecimal nonrelateincome = dyo.getBigDecimal("allincome").subtract(dyo.getBigDecimal("relateincome"));
            dyo.set("nonrelateincome", nonrelateincome);
            // 同步更变本位币数据
            Map<Long, Object> exchangeMap = SystemParamUtil.getAppParameterBatch("ictm", "exchange", Collections.singletonList(dyo.getLong("org.id")));
            SettleFacility.setCnyField(exchangeMap, dyo.getLong("org.id"), dyo, initStartDate, initEndDate);
            // The adjustment entries stored in the page cache under updateCellEntityMap are saved
            // through the rule-fetch service before the record update. The entry is then removed,
            // so a later popup does not save the same entries again.
            Map<String, String> ruleFetchData = TreeUtils.getCache(this.getPageCache(), "updateCellEntityMap", Map.class);
            RuleFetchServiceImpl ruleFetchService = new RuleFetchServiceImpl();
            ruleFetchService.saveRuleFetchAdjustData(ruleFetchData, null);
            SaveServiceHelper.update(new DynamicObject[]{dyo});
            this.getPageCache().remove("updateCellEntityMap");
            // 刷新页面
            billList.refresh();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // Only Cancel stops here; any other result goes on and, whatever the callback id, ends in
        // a refresh.
        MessageBoxResult result = e.getResult();
        if (MessageBoxResult.Cancel == result) {
            return;
        }
        String callBackId = e.getCallBackId();
        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        DynamicObjectCollection dyoList = getDefaultList();
        // Rows come from the selection, or from the whole period when nothing is selected. Their
        // orgs are then reduced to those the user holds the given permission for, and rows of
        // other orgs are skipped.
        List<Long> orgIds = dyoList.stream().map(m -> m.getLong("org")).distinct().collect(Collectors.toList());

        // 只保留当前人员权限组织范围内的数据
        orgIds.retainAll(IctmTaxOrgCommonBusiness.queryTaxcMainOrgIdWithPerm(getView().getFormShowParameter().getAppId(),
                "ictm_member_settle", "4715a0df000000ac"));
        Date initStartDate = (Date) getArg("startdate");
        Date initEndDate = (Date) getArg("enddate");
        if ("resetdata".equals(callBackId) || "retrievedata".equals(callBackId)) {
            for (DynamicObject dyo : dyoList) {
                if (!orgIds.contains(dyo.getLong("org"))) {
                    continue;
                }
                Date startDate = dyo.getDate("startdate");
                Date endDate = dyo.getDate("enddate");
                // Reset passes false with the CZSJ record type; retrieve passes true with the CXQS
                // record type. Each row is calculated alone over its own dates.
                RecordTypeEnum recordTypeEnum = "resetdata".equals(callBackId) ? RecordTypeEnum.CZSJ : RecordTypeEnum.CXQS;
                // 重新计算数据
                SettleFacility.calAndSaveData(Collections.singletonList(dyo.getLong("org")), startDate, endDate, initStartDate, initEndDate,
                        ("retrievedata".equals(callBackId)), recordTypeEnum);
            }
        }
        // 刷新页面
        billList.refresh();
    }

    /**
     * Selected rows are queried by id. With no selection, every row in the parent period is taken,
     * limited to the orgs returned for the given permission. Reset, retrieve and confirmCallBack
     * all use this same set of rows.
     */
    private DynamicObjectCollection getDefaultList() {
        Date initStartDate = (Date) this.getView().getParentView().getModel().getValue("startdate");
        Date initEndDate = (Date) this.getView().getParentView().getModel().getValue("enddate");
        QFilter qFilter;

        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        ListSelectedRowCollection collection = billList.getSelectedRows();

        if (CollectionUtils.isEmpty(collection)) {
            qFilter = SettleFacility.getDateFilter(initStartDate, initEndDate);

            // 只查询当前人员权限组织范围内的数据
            List<Long> orgIds = IctmTaxOrgCommonBusiness.queryTaxcMainOrgIdWithPerm(getView().getFormShowParameter().getAppId(),
                    "ictm_member_settle", "47150e89000000ac");
            qFilter.and("org", "in", orgIds);
        } else {
            List<Object> selectedIds = collection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            qFilter = new QFilter("id", "in", selectedIds);
        }

        return QueryServiceHelper.query("ictm_member_settle", "id,org,datagenermethod,startdate,enddate",
                qFilter.toArray());
    }

    /**
     * Forwards only currency, startdate and enddate to the parent model; any other key yields
     * null.
     */
    private Object getArg(String key) {
        if (!"currency".equals(key) && !"startdate".equals(key) && !"enddate".equals(key)) {
            return null;
        }
        return this.getView().getParentView().getModel().getValue(key);
    }

    private void checkRetrievedata(BeforeItemClickEvent evt) {
        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        billList.getSelectedRows();
        String value = (String) this.getView().getParentView().getModel().getValue("currency");
        // In RMB mode the click is cancelled with a tip, before any query runs.
        if (RMB.equalsIgnoreCase(value)) {
            this.getView().showTipNotification(ResManager.loadKDString("请在本位币条件下操作。", "MemberEntitySettleListPlugin_1", "taxc-ictm"));
            evt.setCancel(true);
            return;
        }

        DynamicObjectCollection dyoList = getDefaultList();

        List<String> datagenerMethods = dyoList.stream().map(m -> m.getString("datagenermethod")).distinct().collect(Collectors.toList());
        // 仅生成方式=规则取数的数据才能重取
        if (datagenerMethods.contains(SGLR)) {
            this.getView().showErrorNotification(ResManager.loadKDString("仅生成方式=规则取数的数据可重取。",
                    "MemberEntitySettleListPlugin_5", "taxc-ictm"));
            evt.setCancel(true);
            return;
        }
        // 校验汇率表
        if (checkExchangeMap(evt, dyoList)) return;

        String msg = ResManager.loadKDString("重新取数会【保留手工调整数值】，取数规则将重新计算，是否要执行此操作？",
                "MemberEntitySettleListPlugin_15", "taxc-ictm");
        // The click is cancelled before the confirm is shown, so the toolbar's own operation never
        // runs. The recalculation happens only in confirmCallBack once the user agrees.
        evt.setCancel(true);
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("retrievedata", this);
        this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    /**
     * Returns true, after showing an error and cancelling the click, when any distinct org in the
     * list has a null exchange parameter. An empty list returns false without a lookup.
     */
    private boolean checkExchangeMap(BeforeItemClickEvent evt, List<DynamicObject> dyoList) {
        if (CollectionUtils.isNotEmpty(dyoList)) {
            List<Long> orgIds = dyoList.stream().map(m -> m.getLong("org")).distinct().collect(Collectors.toList());
            Map<Long, Object> exchangeMap = SystemParamUtil.getAppParameterBatch("ictm", "exchange", orgIds);
            Collection<Object> values = exchangeMap.values();
            if (values.contains(null)) {
                String msg = ResManager.loadKDString("请先前往基础服务云-公共设置-参数配置-系统参数-应用-税务云-关联交易管理维护年平均汇率表。",
                        "MemberEntitySettleListPlugin_4", "taxc-ictm");
                this.getView().showErrorNotification(msg);
                evt.setCancel(true);
                return true;
            }
        }
        return false;
    }

    private boolean checkSelectedHasPermission(List<DynamicObject> selectDataCollection, BeforeItemClickEvent evt) {
        // The message depends on the item key; keys other than resetdata and retrievedata have no
        // message and pass.
        String msg = "";
        if ("resetdata".equals(evt.getItemKey())) {
            msg = ResManager.loadKDString("仅用户有修改权限的成员实体数据可重置，当前数据不符合条件：%s。",
                    "MemberEntitySettleListPlugin_11", "taxc-ictm");
        } else if ("retrievedata".equals(evt.getItemKey())) {
            msg = ResManager.loadKDString("仅用户有修改权限的成员实体数据可重取，当前数据不符合条件：%s。",
                    "MemberEntitySettleListPlugin_12", "taxc-ictm");
        }
        if (StringUtils.isEmpty(msg)) {
            return true;
        }
        List<Long> orgIds = IctmTaxOrgCommonBusiness.queryTaxcMainOrgIdWithPerm(getView().getFormShowParameter().getAppId(),
                "ictm_member_settle", "4715a0df000000ac");
        // Org id to org number, one entry however many rows of the org are selected, used to
        // name the rows that fail the check.
        Map<Long, String> selectDataOrgIdNumberMap = selectDataCollection.stream().collect(Collectors.toMap(k -> k.getLong("org"), v -> v.getString("number"), (a, b) -> a));
        // Removing every permitted org leaves only the failing ones. For example, selected orgs 1
        // (A) and 2 (B) with only 1 permitted leave "B", which fills the %s placeholder.
        orgIds.forEach(p -> selectDataOrgIdNumberMap.remove(p));
        if (MapUtils.isEmpty(selectDataOrgIdNumberMap)) {
            return true;
        }
        this.getView().showErrorNotification(String.format(msg, String.join(",", selectDataOrgIdNumberMap.values())));
        evt.setCancel(true);
        return false;
    }


    /**
     * Same checks and order as checkRetrievedata, leading to a confirm with the callback id
     * "resetdata".
     */
    private void checkResetdataClick(BeforeItemClickEvent evt) {
        BillList billList = (BillList) this.getView().getControl(BILLLISTAP);
        String value = (String) this.getView().getParentView().getModel().getValue("currency");
        if (RMB.equalsIgnoreCase(value)) {
            this.getView().showTipNotification(ResManager.loadKDString("请在本位币条件下操作。", "MemberEntitySettleListPlugin_1", "taxc-ictm"));
            evt.setCancel(true);
            return;
        }

        DynamicObjectCollection dyoList = getDefaultList();
        List<String> datagenerMethods = dyoList.stream().map(m -> m.getString("datagenermethod")).distinct().collect(Collectors.toList());
        // 仅生成方式=规则取数的数据才能重置
        if (datagenerMethods.contains(SGLR)) {
            this.getView().showErrorNotification(ResManager.loadKDString("仅生成方式=规则取数的数据可重置。",
                    "MemberEntitySettleListPlugin_8", "taxc-ictm"));
            evt.setCancel(true);
            return;
        }

        // 校验汇率表
        if (checkExchangeMap(evt, dyoList)) return;

        // 清空区间 仅生成方式为规则取数的重置
        String msg = ResManager.loadKDString("重置数据将导致原有台账数据被清空且重新计算，是否要执行此操作？",
                "MemberEntitySettleListPlugin_16", "taxc-ictm");
        evt.setCancel(true);
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("resetdata", this);
        this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    /**
     * For every row on the current page, each item field is shaded when the latest rule-fetch
     * summary for the same org, period and report item has an edit entry with a nonzero
     * editadjustamount. The summaries are fetched in one query for all the page's orgs, then
     * grouped in memory.
     */
    private void setCellColor() {
        try {
            // 取手工调整表体editadjustamount!=null 或 !=0 则涂色
            BillList billlist = (BillList) this.getControl(BILLLISTAP);
            ListSelectedRowCollection collection = billlist.getCurrentListAllRowCollection();
            if (CollectionUtils.isEmpty(collection)) {
                return;
            }
            List<Object> ids = collection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            DynamicObjectCollection dyoFromList = QueryServiceHelper.query("ictm_member_settle", "id,org,startdate,enddate",
                    new QFilter("id", "in", ids).toArray());
            if (CollectionUtils.isEmpty(dyoFromList)) {
                return;
            }
            Set<Long> orgSet = dyoFromList.stream().map(m -> m.getLong("org")).collect(Collectors.toSet());
            // The like filter keeps only report items of this entity, which are named
            // "ictm_member_settle#" followed by the field.
            QFilter qFilter = new QFilter("org", "in", orgSet).and("reportitem", "like", "ictm_member_settle#%");
            List<DynamicObject> summaryList = Arrays.asList(BusinessDataServiceHelper.load("bdtaxr_rule_fetch_summary",
                    "org,skssqq,skssqz,adjustamount,reportitem,createtime,editentryentity," +
                            "editentryentity.id,editentryentity.editadjustamount",
                    qFilter.toArray(), "createtime desc"));
            if (CollectionUtils.isEmpty(summaryList)) {
                return;
            }
            // 按组织、区间、报表项分组，多条时取最新的createtime
            // 找到一条手工调整即可退出循环
            Map<String, List<DynamicObject>> groupMap = summaryList.stream().collect(Collectors.groupingBy(summary -> {
                String org = summary.getString("org.id");
                String summaryStartDate = DateUtils.format(summary.getDate("skssqq"), "yyyy-MM-dd");
                String summaryEndDate = DateUtils.format(summary.getDate("skssqz"), "yyyy-MM-dd");
                String reportItem = summary.getString("reportitem");
                return org + "#" + summaryStartDate + "#" + summaryEndDate + "#" + reportItem;
            }));

            LinkedHashMap<Long, Map<String, Boolean>> result = new LinkedHashMap<>(8);
            // 遍历查询的结果
            for (DynamicObject dyo : dyoFromList) {
                long id = dyo.getLong("id");
                String org = dyo.getString("org");
                String startDateFormat = DateUtils.format(dyo.getDate("startdate") , "yyyy-MM-dd");
                String endDateFormat = DateUtils.format(dyo.getDate("enddate") , "yyyy-MM-dd");
                // 遍历所有需要涂色的枚举类 查看是否需要涂色
                HashMap<String, Boolean> map = new HashMap<>(8);
                for (MemberEntityItemNameEnum value : MemberEntityItemNameEnum.values()) {
                    String field = "ictm_member_settle" + "#" + value.getField();
                    // 查询当前组织 , 当前区间 当前字段是否有手工调整
                    // 组织id#开始日期#结束日期#实体名#字段名
                    String key = org + "#" + startDateFormat + "#" + endDateFormat + "#" + field;
                    List<DynamicObject> dyoList = groupMap.getOrDefault(key, new ArrayList<>());
                    if (CollectionUtils.isEmpty(dyoList)) {
                        map.put(value.getField(), false);
                        continue;
                    }
                    // 当前存在 排序取第一条最晚时间
                    DynamicObject summaryDyo = dyoList.stream().sorted(Comparator.comparing((DynamicObject s) -> s.getDate("createtime")).reversed())
                            .findFirst().get();
                    boolean hasAdjust = false;
                    DynamicObjectCollection editentryentity = summaryDyo.getDynamicObjectCollection("editentryentity");
                    if (!CollectionUtils.isEmpty(editentryentity)) {
                        for (DynamicObject editObj : editentryentity) {
                            BigDecimal editadjustamount = editObj.getBigDecimal("editadjustamount");
                            if (editadjustamount != null && editadjustamount.compareTo(BigDecimal.ZERO) != 0) {
                                // 存在手工调整
                                hasAdjust = true;
                                break;
                            }
                        }
                    }
                    map.put(value.getField(), hasAdjust);
                }
                result.put(id, map);
            }
            // 遍历选中的行，根据id去其对应枚举的 布尔值查看是否需要涂色
            for (ListSelectedRow selectedRow : collection) {
                // The primary key is converted to Long to match the keys of result. A row missing
                // from result gets an empty map and is left unshaded.
                Long primaryKeyValue = Long.parseLong(String.valueOf(selectedRow.getPrimaryKeyValue()));
                int rowKey = selectedRow.getRowKey();
                Map<String, Boolean> resultOrDefault = result.getOrDefault(primaryKeyValue, new HashMap<>());
                for (Map.Entry<String, Boolean> entry : resultOrDefault.entrySet()) {
                    String key = entry.getKey();
                    if (entry.getValue()) {
                        MetadataUtil.setCellColor(billlist, rowKey, key, "#DCFAE4");
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged with its message only, so data binding finishes without
            // shading.
            LOGGER.error("setCellColor error:{}", e.getMessage());
        }
    }

}
