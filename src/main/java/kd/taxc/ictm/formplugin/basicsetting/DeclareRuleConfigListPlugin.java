/*
 * A list plugin for declare rule configurations that narrows filter choices, passes a default org
 * to new bills, and checks selected rules before they are enabled or assigned to sharing schemes.
 * The page cache carries state between handlers: beforeItemClick stores which button was pressed
 * (and, for copy, the source org), and beforeShowBill reads that, checks the org and then clears
 * the button key. Assigning a sharing scheme runs in order: beforeItemClick validates the
 * selection, afterDoOperation opens a scheme picker, and closedCallBack runs three conflict checks
 * before saving the chosen schemes with the selected rules added.
 */
package kd.taxc.ictm.formplugin.basicsetting;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.ictm.business.declareruleconfig.DeclareRuleConfigBusiness;
import kd.taxc.ictm.business.sharingscheme.SharingSchemeBusiness;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.constant.IctmEntityConstant;

import org.apache.commons.lang3.StringUtils;

public class DeclareRuleConfigListPlugin  extends AbstractListPlugin {
    private static final String BASTAX_TAXORG = "bastax_taxorg";
    private static final String TBL_SHARE = "tblshare";
    private static final String TBL_PRIUSE = "tblpriuse";
    private static final String TBL_COPY = "tblcopy";
    private static final String TBL_ENABLE = "tblenable";

    private static final String ORG = "org";
    private static final String SPECIFIEDSHARING = "specifiedsharing";
    private static final String SPECIFIED_SHARING = "specified_sharing";

    private static final String RULEPURPOSE = "rulepurpose";

    private static final String ID = "id";

    private static final String RULE_TYPE = "ruletype";

    private static final String ACCESS_CONFIG_NAME = "itp_accessconfig";
    private static final String NEW_TYPE = "newtype";
    /**
     * Serves both as the page-cache flag value and as the value for the istaxpayer and status
     * conditions when loading tax orgs.
     */
    private static final String ONE = "1";

    /**
     * Joins several validation messages into one notification, one message per line.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");

    private static final String BIZ_NAME = "bizname";


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
    }


    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Column filters and the filter F7 share one rule set, so a field is narrowed the same way
        // in both places.
        addQfilter(args.getFieldName(),args.getQFilters());

    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        addQfilter(args.getFieldName(), args.getQfilters());
    }

    /**
     * Matches on the field-name prefix, so keys such as "rulepurpose.name" or "org.number" also
     * qualify. Rule purposes are limited to top-level entries (parent 0) of one business
     * definition. Orgs are limited to tax orgs the current user has permission for. Other fields
     * are left unchanged. The caller's list is modified in place.
     */
    private void addQfilter(String fieldName, List<QFilter> filters) {
        if (fieldName.startsWith(RULEPURPOSE)){
            filters.add(new QFilter("bizdef.number", "=", "SBXPZ-01"));
            filters.add(new QFilter("parent", "=",0L));
        }else if (fieldName.startsWith(ORG)){
            List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcOrgIdsWithPerm(this.getView());
            filters.add(new QFilter("id", "in", orgIds));
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // Set only by beforeItemClick for the share, private-use and copy buttons. Any other path
        // that opens a bill finds null here and gets no orgid parameter.
        String newtype = this.getPageCache().get(NEW_TYPE);
        String orgId = null;
        if (newtype != null) {
            if (TBL_SHARE.equalsIgnoreCase(newtype) || TBL_PRIUSE.equalsIgnoreCase(newtype)){
                //取列表过滤中的唯一组织
                this.getPageCache().put(newtype,ONE);
                List<Object> filterOrgIds = this.getControlFilters().getFilter("org.id");
                // The list filter is used only when it has exactly one non-empty value. For
                // example, [100] gives "100", while [100, 200] or [""] gives null and no default
                // org.
                orgId = (filterOrgIds != null && filterOrgIds.size() == 1 && !"".equalsIgnoreCase(filterOrgIds.get(0).toString())) ? String.valueOf(filterOrgIds.get(0)) : null;
            }else if (TBL_COPY.equalsIgnoreCase(newtype)){
                // The copy org was cached in beforeItemClick from the selected row. It is null
                // unless exactly one row was selected.
                orgId = this.getPageCache().get(TBL_COPY);
            }
            if (orgId != null){
                // Loads only the id, just to confirm the org is a tax org that is both a taxpayer
                // and in status ONE. An empty result clears the default below.
                DynamicObject[] taxOrgs = BusinessDataServiceHelper.load(BASTAX_TAXORG,
                        ID,
                        new QFilter[] {new QFilter("istaxpayer", "=",ONE).and("status","=",ONE).and("id","=",Long.valueOf(orgId))});
                if (taxOrgs != null && taxOrgs.length != 0) {
                    // Checks the current user's org permissions for the itp access-config entity.
                    // A user with all-org permission keeps the org; otherwise the org must be
                    // among the permitted orgs.
                    HasPermOrgResult permOrgResult = PermissionUtils.getAllPermOrgsByUserId(
                            "itp", ACCESS_CONFIG_NAME, "47156aff000000ac", RequestContext.get().getCurrUserId());
                    if (!permOrgResult.hasAllOrgPerm()) {
                        if (!permOrgResult.getHasPermOrgs().contains(taxOrgs[0].getLong("id"))) {
                            orgId = null;
                            // Tells the bill form that an org was found but then dropped, which it
                            // can tell apart from the case where no org was available at all.
                            e.getParameter().setCustomParam("setnull", true);
                        }
                    }
                }else{
                    orgId = null;
                    e.getParameter().setCustomParam("setnull", true);
                }
            }
            // Always set once a button type is cached, even when the value is null, so the bill
            // never falls back to an org from an earlier click.
            e.getParameter().setCustomParam("orgid", orgId);
            // Clearing the type means later bill opens, such as opening an existing row, skip this
            // default logic. Each button click therefore affects only the next bill shown.
            this.getPageCache().put(NEW_TYPE,null);
        }
    }


    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (StringUtils.equalsIgnoreCase(itemKey, TBL_SHARE) || StringUtils.equalsIgnoreCase(itemKey, TBL_PRIUSE) || StringUtils.equalsIgnoreCase(itemKey, TBL_COPY)) {
            // Must be cached before the new operation opens the bill, because beforeShowBill reads
            // it there.
            this.getPageCache().put(NEW_TYPE,itemKey);
            // Only a single-row selection gives the copy a source org; any other selection clears it.
            if(StringUtils.equalsIgnoreCase(itemKey, TBL_COPY) && getSelectRowsDetail() != null && getSelectRowsDetail().length == 1){
                // Reloads the selected row by primary key and stores its creating org as a string.
                // beforeShowBill parses it back with Long.valueOf.
                this.getPageCache().put(TBL_COPY,String.valueOf(getSelectRowsDetail()[0].get("org.id")));
            } else if (StringUtils.equalsIgnoreCase(itemKey, TBL_COPY)) {
                this.getPageCache().put(TBL_COPY, null);
            }
        } else if (StringUtils.equalsIgnoreCase(itemKey, SPECIFIEDSHARING)) {
            if(!verifySpecifiedSharingSchemeData()){
                // Cancelling here stops the operation, so afterDoOperation never opens the scheme
                // picker for an invalid selection.
                evt.setCancel(true);
            }
        }else if(StringUtils.equalsIgnoreCase(itemKey, TBL_ENABLE)){
            if(!verifyEnableRule()){
                evt.setCancel(true);
            }
        }
    }

    /**
     * 获取所选数据的明细数据
     */
    private DynamicObject[] getSelectRowsDetail(){
        // Loads the full rule objects for the selected primary keys in one call. Several
        // validators and closedCallBack depend on it.
        return DeclareRuleConfigBusiness.getDataByIds(getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).toArray());
    }


    /**
     * 校验指定共享方案数据
     */
    private boolean verifySpecifiedSharingSchemeData(){
        // The checks below run in a fixed order, and the first one that fails shows its message
        // and returns false.
        if (getSelectedRows() == null || getSelectedRows().size() == 0) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "DeclareRuleConfigListPlugin_0", "taxc-ictm", new Object[0]));
            return false;
        }
        DynamicObject[] selectedRules = getSelectRowsDetail();
        // Rules whose enable value is "0" are rejected. All such rule numbers are listed in one
        // message.
        if(Arrays.stream(selectedRules).anyMatch(p->"0".equals(p.getString("enable")))){
            List<String> numbers = Arrays.stream(selectedRules).filter(p -> "0".equals(p.getString("enable"))).map(p -> p.getString("number")).collect(Collectors.toList());
            getView().showErrorNotification(String.format(ResManager.loadKDString("仅可用规则可指定共享方案，当前数据不符合条件：%1$s。","DeclareRuleConfigListPlugin_1", "taxc-ictm", new Object[0]),String.join("、",numbers)));
            return false;
        }
        // Rules with rule type "ZY" cannot be given a sharing scheme.
        if(Arrays.stream(selectedRules).anyMatch(p->"ZY".equals(p.getString(RULE_TYPE)))){
            List<String> numbers = Arrays.stream(selectedRules).filter(p -> "ZY".equals(p.getString(RULE_TYPE))).map(p -> p.getString("number")).collect(Collectors.toList());
            getView().showErrorNotification(String.format(ResManager.loadKDString("仅可分配规则可指定共享方案，当前数据不符合条件：%1$s。","DeclareRuleConfigListPlugin_2", "taxc-ictm", new Object[0]),String.join("、",numbers)));
            return false;
        }
        // Groups rules by purpose id#bizname#item id, leaving out the item when there is none. For
        // example, two rules with purpose 10, bizname "A" and no item both map to "10#A" and would
        // clash inside one scheme.
        Map<String, List<DynamicObject>> ruleConfigMap = Arrays.stream(selectedRules).collect(Collectors.groupingBy(p -> {
            StringJoiner joiner = new StringJoiner("#");
            joiner.add(p.getDynamicObject(RULEPURPOSE).getString(ID));
            joiner.add(p.getString(BIZ_NAME));
            if (p.getDynamicObject("itemname") != null) {
                joiner.add(p.getDynamicObject("itemname").getString(ID));
            }
            return joiner.toString();
        }));
        StringJoiner msg = new StringJoiner(SEPARATOR);
        // Builds one line for each group of duplicates, so several clashing groups are reported
        // together.
        ruleConfigMap.values().stream().filter(p -> p.size() > 1).forEach(p -> {
            String errorTipMsg = String.join("、", p.stream().map(t -> t.getString("number")).collect(Collectors.toList()));
            msg.add(String.format(ResManager.loadKDString("当前数据规则用途及业务/项目相同：%1$s。","DeclareRuleConfigListPlugin_3", "taxc-ictm", new Object[0]),errorTipMsg));
        });
        if(msg.length() > 0){
            getView().showErrorNotification(msg.toString());
            return false;
        }
        // All rules must share the first rule's creating org, because afterDoOperation filters the
        // scheme picker by that org alone.
        long orgId = selectedRules[0].getLong("org.id");
        if(Arrays.stream(selectedRules).anyMatch(p->orgId!=p.getLong("org.id"))){
            getView().showErrorNotification(ResManager.loadKDString("当前数据创建组织不同，无法批量指定共享方案。","DeclareRuleConfigListPlugin_4", "taxc-ictm", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 校验启用规则
     */
    private boolean verifyEnableRule(){
        // Only rules of type "ZY" are checked. A selection with none of them always passes.
        DynamicObject[] selectRules = getSelectRowsDetail();
        List<DynamicObject> selfRules = Arrays.stream(selectRules).filter(p -> "ZY".equals(p.getString(RULE_TYPE))).collect(Collectors.toList());
        // Adds the creating org to the key, so the same purpose, bizname and item under different
        // orgs do not clash.
        Map<String, List<DynamicObject>> uniqueKeyRuleMap = selfRules.stream().collect(Collectors.groupingBy(p -> {
            StringJoiner joiner = new StringJoiner("#");
            joiner.add(p.getString("org.id")).add(p.getString("rulepurpose.id")).add(p.getString(BIZ_NAME));
            if (p.getDynamicObject("itemname") != null) {
                joiner.add(p.getString("itemname.id"));
            }
            return joiner.toString();
        }));
        StringJoiner msg = new StringJoiner(SEPARATOR);
        for (Map.Entry<String, List<DynamicObject>> uniqueKeyRuleEntry : uniqueKeyRuleMap.entrySet()) {
            if(uniqueKeyRuleEntry.getValue().size() > 1){
                msg.add(String.format(ResManager.loadKDString("当前数据创建组织+规则用途+业务/项目名称组合值重复：%1$s。","DeclareRuleConfigListPlugin_5", "taxc-ictm", new Object[0]),String.join("、",uniqueKeyRuleEntry.getValue().stream().map(p->p.getString("number")).collect(Collectors.toList()))));
            }
        }
        if(msg.length() > 0){
            getView().showErrorNotification(msg.toString());
            return false;
        }
        // The second stage looks in stored data for already-enabled "ZY" rules that match any
        // selected self-use rule.
        QFilter enabledSelfUseFilter = new QFilter(RULE_TYPE, "=", "ZY").and("enable","=","1");
        QFilter filter = null;
        // Builds one AND clause per selected self-use rule and ORs them together. For two rules
        // the result is (org1 AND purpose1 AND item1 AND biz1) OR (org2 …). The filter stays null
        // when there are none, which skips the query.
        for (DynamicObject selfRule : selfRules) {
            if (filter == null) {
                filter = new QFilter("org.id", "=", selfRule.getLong("org.id"))
                        .and("rulepurpose.id", "=", selfRule.getLong("rulepurpose.id"))
                        .and("itemname.id", "=", selfRule.getLong("itemname.id"))
                        .and(BIZ_NAME, "=", selfRule.getString(BIZ_NAME));
                continue;
            }
            filter = filter.or(new QFilter("org.id", "=", selfRule.getLong("org.id"))
                    .and("rulepurpose.id", "=", selfRule.getLong("rulepurpose.id"))
                    .and("itemname.id", "=", selfRule.getLong("itemname.id"))
                    .and(BIZ_NAME, "=", selfRule.getString(BIZ_NAME)));
        }
        if (filter != null) {
            // Passes the enabled-self-use filter and the OR-combined match filter together. Every
            // rule returned is listed by number.
            DynamicObject[] clashingRules = DeclareRuleConfigBusiness.getDataByFilters(new QFilter[]{enabledSelfUseFilter,filter});
            if(clashingRules.length > 0){
                getView().showErrorNotification(String.format(ResManager.loadKDString("就下列数据同一组织已启用相同业务/项目的自用规则：%1$s。","DeclareRuleConfigListPlugin_6", "taxc-ictm", new Object[0]),String.join("、",Arrays.stream(clashingRules).map(p->p.getString("number")).collect(Collectors.toList()))));
                return false;
            }
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        // Opens a multi-select list of sharing schemes limited to the first selected rule's
        // creating org. That is enough because verifySpecifiedSharingSchemeData already required
        // all selected rules to share one org.
        if (SPECIFIED_SHARING.equals(operateKey)) {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(IctmEntityConstant.ICTM_SHARING_SCHEME,true);
            List<Object> ids = getSelectedRows().stream().map(row -> row.getPrimaryKeyValue()).collect(Collectors.toList());
            DynamicObject ruleConfig = DeclareRuleConfigBusiness.getDataById(ids.get(0));
            listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("createorg.id","=",ruleConfig.getLong("org.id")));
            // The action id routes the picker's result to closedCallBack.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, SPECIFIEDSHARING));
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        if(StringUtils.equalsIgnoreCase(SPECIFIEDSHARING,closedCallBackEvent.getActionId())){
            Object returnData = closedCallBackEvent.getReturnData();
            // The user closed the picker without confirming a selection, so nothing is changed.
            if(!(returnData instanceof ListSelectedRowCollection)){
                return;
            }
            // Reloads the list's current selection, which should still be the rules validated in
            // beforeItemClick.
            DynamicObject[] selectedRules = getSelectRowsDetail();
            ListSelectedRowCollection returnDataRows = (ListSelectedRowCollection) returnData;
            List<Object> selectedSchemeIds = returnDataRows.stream().map(o -> o.getPrimaryKeyValue()).collect(Collectors.toList());
            DynamicObject[] schemes = SharingSchemeBusiness.getData(new QFilter[]{new QFilter("id", "in", selectedSchemeIds)});
            StringJoiner tipMessage = new StringJoiner(SEPARATOR);
            // 先校验共享方案中是否存在相同用途项目业务规则
            for (DynamicObject scheme : schemes) {
                DynamicObjectCollection ruleCollection = scheme.getDynamicObjectCollection("ruleentity");
                for (DynamicObject selectedRule : selectedRules) {
                    DynamicObject rule = ruleCollection.stream().filter(p -> p.getLong("rule.rulepurpose.id") == selectedRule.getLong("rulepurpose.id") && p.getString("rule.bizname").equals(selectedRule.getString(BIZ_NAME)) && p.getLong("rule.itemname.id") == selectedRule.getLong("itemname.id")).findFirst().orElse(null);
                    if(rule != null){
                        tipMessage.add(String.format(ResManager.loadKDString("共享规则%1$s，针对%2$s:%3$s已包含规则%4$s，不可重复加入规则%5$s。","DeclareRuleConfigListPlugin_7", "taxc-ictm", new Object[0]),scheme.getString("number"),selectedRule.getString("rulepurpose.projectname"),selectedRule.getString(BIZ_NAME),rule.getString("rule.number"),selectedRule.getString("number")));
                    }else{
                        DynamicObject newRuleEntry = ruleCollection.addNew();
                        newRuleEntry.set("rule",selectedRule.getLong(ID));
                    }
                }
            }
            // Stops after the first stage fails, so the overlap checks run only on clean
            // additions.
            if(tipMessage.length() > 0){
                getView().showErrorNotification(tipMessage.toString());
                return;
            }
            // Every org row counts: an org covered by two or more chosen schemes is an overlap, reported once per group
            // of schemes.
            Map<Long, List<DynamicObject>> orgIdSchemeMap = Arrays.stream(schemes).flatMap(p -> p.getDynamicObjectCollection("orgentity").stream().map(o -> o.getLong("org.id")).distinct().map(o -> new AbstractMap.SimpleEntry<>(o, p))).collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
            // Distinct lists collapse repeats. For example, if S1 and S2 both cover orgs A and B,
            // then A→[S1,S2] and B→[S1,S2] give one message, not two.
            for (List<DynamicObject> overlapSchemes : orgIdSchemeMap.values().stream().distinct().collect(Collectors.toList())) {
                if(overlapSchemes.size() > 1){
                    tipMessage.add(String.format(ResManager.loadKDString("共享方案%1$s的共享组织范围存在交集。","DeclareRuleConfigListPlugin_8", "taxc-ictm", new Object[0]),String.join("、",overlapSchemes.stream().map(p->p.getString("number")).collect(Collectors.toList()))));
                }
            }
            if(tipMessage.length() > 0){
                getView().showErrorNotification(tipMessage.toString());
                return;
            }
            // Collects every org covered by the chosen schemes. The query then finds other schemes
            // that cover any of those orgs.
            List<Long> orgIds = Arrays.stream(schemes).flatMap(scheme -> scheme.getDynamicObjectCollection("orgentity").stream().map(org -> org.getLong("org.id"))).collect(Collectors.toList());
            QFilter filter = new QFilter("id", "not in", selectedSchemeIds).and("orgentity.org.id", "in", orgIds);
            DynamicObject[] nonSelectSchemes = SharingSchemeBusiness.getData(new QFilter[]{filter});
            // For each selected rule, every non-chosen scheme holding a rule with the same
            // purpose, bizname and item is checked. Each of its orgs also covered by a chosen
            // scheme gets a message naming the first chosen scheme that covers it.
            for (DynamicObject selectedRule : selectedRules) {
                for (DynamicObject nonSelectScheme : nonSelectSchemes) {
                    List<DynamicObject> schemeRules = nonSelectScheme.getDynamicObjectCollection("ruleentity").stream().map(p -> p.getDynamicObject("rule")).collect(Collectors.toList());
                    DynamicObject rule = schemeRules.stream().filter(p -> p.getLong("rulepurpose.id") == selectedRule.getLong("rulepurpose.id") && p.getString(BIZ_NAME).equals(selectedRule.getString(BIZ_NAME)) && p.getLong("itemname.id") == selectedRule.getLong("itemname.id")).findFirst().orElse(null);
                    if(rule != null){
                        List<DynamicObject> schemeOrgList = nonSelectScheme.getDynamicObjectCollection("orgentity").stream().map(p -> p.getDynamicObject("org")).collect(Collectors.toList());
                        for (DynamicObject schemeOrg : schemeOrgList) {
                            DynamicObject selectedScheme = Arrays.stream(schemes).filter(p -> p.getDynamicObjectCollection("orgentity").stream().anyMatch(t -> t.getLong("org.id") == schemeOrg.getLong(ID))).findFirst().orElse(null);
                            if(selectedScheme != null){
                                tipMessage.add(String.format(ResManager.loadKDString("共享方案%1$s的共享组织范围包含%2$s，针对%3$s：%4$s %2$s已加入另一共享方案%5$s并适用其中的规则%6$s，因此若将规则%7$s加入共享方案%1$s将导致%2$s就%3$s：%4$s适用两个共享方案下重复的规则。","DeclareRuleConfigListPlugin_9", "taxc-ictm", new Object[0]),selectedScheme.getString("number"),schemeOrg.getString("number"),selectedRule.getString("rulepurpose.projectname"),selectedRule.getString(BIZ_NAME),nonSelectScheme.getString("number"),rule.getString("number"),selectedRule.getString("number")));
                            }
                        }
                    }
                }
            }
            if(tipMessage.length() > 0){
                getView().showErrorNotification(tipMessage.toString());
                return;
            }
            // Reached only when all three stages found nothing. The save persists the rule entries
            // added in the first loop.
            SharingSchemeBusiness.batchSaveData(schemes);
            getView().showSuccessNotification(ResManager.loadKDString("指定共享方案成功。","DeclareRuleConfigListPlugin_10", "taxc-ictm", new Object[0]));
        }
    }
}
