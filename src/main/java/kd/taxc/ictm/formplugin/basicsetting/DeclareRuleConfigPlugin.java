/*
 * Drives a bill form that sets up data-fetch rules. It limits the pickers for organisation,
 * project, transaction type, transaction content and data-source table to values that fit the
 * chosen rule purpose, and it resets dependent fields when an upstream choice changes. Rule
 * purpose heads the chain: transaction type or project name selects the fetch rule that filters
 * the table picker, and the table picked on an entry row sets that row's data-type options. On
 * create the organisation is prefilled, after binding the rule type may be taken from flags in the
 * parent page cache, and on save the month and business name are checked and built.
 */
package kd.taxc.ictm.formplugin.basicsetting;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;
import kd.taxc.ictm.common.constant.IctmEntityConstant;
import kd.taxc.ictm.common.enums.AccessConfigFetchRuleEnum;
import kd.taxc.ictm.common.enums.AccessConfigRowDimensionEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * The plugin acts as its own before-F7 listener, so picker events from every control wired in
 * registerListener arrive at beforeF7Select.
 */
public class DeclareRuleConfigPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
    private static final String BASTAX_TAXORG = "bastax_taxorg";
    private static final String TABLE = "table";
    private static final String ORG = "org";
    private static final String ITEMNAME = "itemname";
    private static final String RULEPURPOSE = "rulepurpose";
    private static final String TRANSACTIONTYPE = "transactiontype";
    private static final String TRANSACTIONCONTENT = "transactioncontent";
    private static final String TRANSACTIONDIRECTION = "transactiondirection";
    private static final String BIZ_NAME = "bizname";
    private static final String DATATYPE = "datatype";
    private static final String TBL_SHARE = "tblshare";
    private static final String TBL_PRIUSE = "tblpriuse";
    public static final String RULE_TYPE = "ruletype";
    private static final String ONE = "1";
    private static final String TWO = "2";
    private static final String THREE = "3";

    @Override
    public void registerListener(EventObject e) {
        // A picker field only gets filtered if it is registered here and also has a branch in
        // beforeF7Select; a field left out here opens its list with no filter.
        BasedataEdit org = this.getControl(ORG);
        org.addBeforeF7SelectListener(this);

        BasedataEdit itemname = this.getControl(ITEMNAME);
        itemname.addBeforeF7SelectListener(this);

        BasedataEdit transactiontype = this.getControl(TRANSACTIONTYPE);
        transactiontype.addBeforeF7SelectListener(this);

        BasedataEdit transactioncontent = this.getControl(TRANSACTIONCONTENT);
        transactioncontent.addBeforeF7SelectListener(this);

        BasedataEdit table = this.getControl(TABLE);
        table.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The caption is set before the form opens, so this localised title replaces whatever the
        // form defines.
        e.getFormShowParameter().setCaption(ResManager.loadKDString("取数配置", "DeclareRuleConfigPlugin_0", "taxc-ictm", new Object[0]));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if (RULEPURPOSE.equals(name)) {
            //规则用途变更时，清空相关数据
            this.getModel().setValue(ITEMNAME, null);
            this.getModel().setValue(TRANSACTIONTYPE, null);
            // Month is cleared as well, because the save checks on month depend on which rule
            // purpose is chosen.
            this.getModel().setValue("month", null);
            clearItem();
            // Entry rows are dropped since the table picker for those rows is filtered by a fetch
            // rule derived from the rule purpose.
            clearEntryentity();
        } else if (TRANSACTIONTYPE.equals(name)) {
            // Header fields carry a single change entry, so index 0 holds the new and old
            // transaction type.
            Object newValue = e.getChangeSet()[0].getNewValue();
            // Content, direction and business name are always reset on a type change, because
            // content is filtered by type and the direction options depend on it. Entry rows are
            // cleared only when isClearEntryEntity reports a change.
            clearItem();
            Object oldValue = e.getChangeSet()[0].getOldValue();
            if (isClearEntryEntity((DynamicObject) newValue, (DynamicObject) oldValue)) {
                clearEntryentity();
            }
            // When the type is cleared the direction combo keeps its earlier options;
            // setTransactionDirectionDataSource would ignore null anyway.
            if (newValue != null) {
                this.setTransactionDirectionDataSource((DynamicObject) newValue);
            }
        } else if (ITEMNAME.equals(name)) {
            Object newValue = e.getChangeSet()[0].getNewValue();
            Object oldValue = e.getChangeSet()[0].getOldValue();
            if (isClearEntryEntity((DynamicObject) newValue, (DynamicObject) oldValue)) {
                clearEntryentity();
            }
            // Clearing the project leaves the business name as it was; only a non-empty project
            // overwrites it.
            if (ObjectUtils.isEmpty(this.getModel().getValue(ITEMNAME))) {
                return;
            }
            this.getModel().setValue(BIZ_NAME, ((DynamicObject) this.getModel().getValue(ITEMNAME)).getString("projectname"));
        } else if (TABLE.equals(name)) {
            //获取数据源分录当前行索引
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
            List<ComboItem> items;
            // Two data types are offered only when the purpose number is not "EI" and the table is
            // either cleared or not one of the two listed entities. For example, purpose "EI" with
            // any table, or another purpose with the ICTM_RELATED_FINANCING table, gives only
            // direct fetch, and the row's value is forced to "zjqs" so it cannot keep the removed
            // option.
            if (!((DynamicObject) this.getModel().getValue(RULEPURPOSE)).getString("number").equals("EI") && (newValue == null || !Stream.of(IctmEntityConstant.ICTM_OTHER_TRANS_DETAIL, IctmEntityConstant.ICTM_RELATED_FINANCING).anyMatch(p -> p.equals(newValue.getString("name"))))) {
                items = new ArrayList<>(2);
                items.add(new ComboItem(new LocaleString(ResManager.loadKDString("直接取数", "DeclareRuleConfigPlugin_1", "taxc-ictm", new Object[0])), "zjqs"));
                items.add(new ComboItem(new LocaleString(ResManager.loadKDString("税额换算不含税价", "DeclareRuleConfigPlugin_2", "taxc-ictm", new Object[0])), "cysldsqs"));
            } else {
                items = new ArrayList<>(1);
                items.add(new ComboItem(new LocaleString(ResManager.loadKDString("直接取数", "DeclareRuleConfigPlugin_1", "taxc-ictm", new Object[0])), "zjqs"));
                this.getModel().setValue(DATATYPE, "zjqs", rowIndex);
            }

            // The flex control for the current row is used, so the options change on that entry
            // row only and other rows keep theirs.
            ComboEdit comboEdit = this.getView().getFlexControl(DATATYPE, rowIndex);
            comboEdit.setComboItems(items);
        }
    }

    /**
     * @param transactionType 按交易类型设置对应交易方向的数据源
     */
    private void setTransactionDirectionDataSource(DynamicObject transactionType) {
        if (transactionType == null) {
            return;
        }
        long transactionTypeId = transactionType.getLong("id");
        ComboEdit comboEdit = this.getControl(TRANSACTIONDIRECTION);
        //以下交易类型设置收入和支出，其余设置出让和受让
        if (1595684761731487894L == transactionTypeId || 1595648476010789897L == transactionTypeId || 1595685693781457925L == transactionTypeId) {
            // The two option sets use different values, "2"/"3" here and "0"/"1" below. A
            // direction stored under one set is not among the options of the other, which is why
            // clearItem resets direction whenever the type changes.
            List<ComboItem> items = new ArrayList<>(2);
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(ResManager.loadKDString("收入", "DeclareRuleConfigPlugin_3", "taxc-ictm", new Object[0])));
            item.setValue("2");
            items.add(item);
            item = new ComboItem();
            item.setCaption(new LocaleString(ResManager.loadKDString("支出", "DeclareRuleConfigPlugin_4", "taxc-ictm", new Object[0])));
            item.setValue("3");
            items.add(item);
            comboEdit.setComboItems(items);
        } else {
            List<ComboItem> items = new ArrayList<>();
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(ResManager.loadKDString("出让", "DeclareRuleConfigPlugin_5", "taxc-ictm", new Object[0])));
            item.setValue("0");
            items.add(item);
            item = new ComboItem();
            item.setCaption(new LocaleString(ResManager.loadKDString("受让", "DeclareRuleConfigPlugin_6", "taxc-ictm", new Object[0])));
            item.setValue("1");
            items.add(item);
            comboEdit.setComboItems(items);
        }
    }

    /**
     * Returns true whenever either value is null, so setting a first value or clearing it always
     * wipes the entry rows. When both are present, the rule purpose number and the new and old
     * numbers go to AccessConfigFetchRuleEnum.isFetchRuleChanged, which decides.
     */
    private boolean isClearEntryEntity(DynamicObject newValue, DynamicObject oldValue) {
        if (newValue != null && oldValue != null) {
            DynamicObject rulePurposeObject = (DynamicObject) this.getModel().getValue(RULEPURPOSE);
            return AccessConfigFetchRuleEnum.isFetchRuleChanged(rulePurposeObject.getString("number"), newValue.getString("number"), oldValue.getString("number"));
        } else {
            return true;
        }
    }

    private void clearEntryentity() {
        // Removes every row of the data-source entry, not just the current one.
        this.getModel().deleteEntryData("entryentity");
    }

    private void clearItem() {
        this.getModel().setValue(TRANSACTIONCONTENT, null);
        this.getModel().setValue(TRANSACTIONDIRECTION, null);
        this.getModel().setValue(BIZ_NAME, null);
    }

    @Override
    public void afterBindData(EventObject e) {
        //根据父页面缓存中的标记（为1时）设置规则类型，并移除该标记
        if (this.getView().getParentView() != null && StringUtils.equalsIgnoreCase(this.getView().getParentView().getPageCache().get(TBL_SHARE), "1")) {
            this.getModel().setValue(RULE_TYPE, "GX");
            // The flag is removed once used, so it only applies to the first form opened after the
            // parent set it.
            this.getView().getParentView().getPageCache().remove(TBL_SHARE);
        }
        // If both flags are set, "ZY" wins because this check runs second and overwrites "GX".
        if (this.getView().getParentView() != null && StringUtils.equalsIgnoreCase(this.getView().getParentView().getPageCache().get(TBL_PRIUSE), "1")) {
            this.getModel().setValue(RULE_TYPE, "ZY");
            this.getView().getParentView().getPageCache().remove(TBL_PRIUSE);
        }

        // Marks the model unchanged so that setting the rule type in code is not treated as an
        // unsaved user edit.
        this.getModel().setDataChanged(false);
        // The direction options are set only in code, so an opened record needs them rebuilt from
        // its stored transaction type.
        this.setTransactionDirectionDataSource((DynamicObject) this.getModel().getValue(TRANSACTIONTYPE));
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        if (StringUtils.equalsIgnoreCase(name, ORG)) {
            //根据当前用户所拥有的组织权限构建所属组织下拉框
            List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcMainOrgIdByIsTaxpayerWithPerm(null);
            // The organisation picker is limited to the ids returned by the permission lookup.
            QFilter idFilter = new QFilter("id", "in", orgIds);
            evt.getCustomQFilters().add(idFilter);
        } else if (StringUtils.equalsIgnoreCase(name, TABLE)) {
            DynamicObject rulePurposeObject = (DynamicObject) this.getModel().getValue(RULEPURPOSE);
            // With no rule purpose no fetch rule can be found, so the table picker is cancelled
            // rather than opened.
            if (rulePurposeObject == null) {
                evt.setCancel(true);
                return;
            }
            // Transaction type takes precedence. The project number is used only when no type is
            // chosen, and the picker is cancelled if neither is set.
            DynamicObject transTypeObject = (DynamicObject) this.getModel().getValue(TRANSACTIONTYPE);
            String projectNumber;
            if (transTypeObject == null) {
                DynamicObject projectObject = (DynamicObject) this.getModel().getValue(ITEMNAME);
                if (projectObject == null) {
                    evt.setCancel(true);
                    return;
                }
                projectNumber = projectObject.getString("number");
            } else {
                projectNumber = transTypeObject.getString("number");
            }
            // The fetch-rule bill number is built from the purpose number and the type or project
            // number, and then the single matching rule is loaded by billno.
            DynamicObject peekRule = BusinessDataServiceHelper.loadSingle("tctb_datasource_peek_rule", "id", new QFilter[]{new QFilter("billno", "=", AccessConfigFetchRuleEnum.getFetchRuleNumber(rulePurposeObject.getString("number"), projectNumber))});
            // When no rule matches, the filter still uses id 0 instead of being skipped, so the
            // table list is not left unrestricted.
            long id = peekRule == null ? 0L : peekRule.getLong("id");
            QFilter peekRuleFilter = new QFilter("peekrule.fbasedataid", "=", id);
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            formShowParameter.getListFilterParameter().getQFilters().add(peekRuleFilter);
        } else if (!StringUtils.equalsIgnoreCase(name, ITEMNAME) && !StringUtils.equalsIgnoreCase(name, TRANSACTIONTYPE)) {
            if (StringUtils.equalsIgnoreCase(name, TRANSACTIONCONTENT)) {
                ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();

                //交易内容按所选交易类型过滤
                DynamicObject transactionType = (DynamicObject) this.getModel().getValue(TRANSACTIONTYPE);
                if (null == transactionType) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先录入交易类型。", "DeclareRuleConfigPlugin_7", "taxc-ictm", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                //交易类型id
                long parentId = transactionType.getLong("id");
                QFilter parentFilter = new QFilter("parent", "=", parentId);

                //该交易类型下交易内容只能单选
                long zjrtId = 1595684761731487894L;
                // For this one transaction type id the content picker is single-select; all other
                // types keep the picker's own multi-select setting.
                if (zjrtId == parentId) {
                    formShowParameter.setMultiSelect(false);
                }
                formShowParameter.getListFilterParameter().getQFilters().add(parentFilter);
            }
        } else {
            //交易类型、项目名称按规则用途过滤
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            DynamicObject rulePurpose = (DynamicObject) this.getModel().getValue(RULEPURPOSE);
            if (null != rulePurpose) {
                QFilter parentFilter = new QFilter("parent", "=", rulePurpose.getLong("id"));
                formShowParameter.getListFilterParameter().getQFilters().add(parentFilter);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // A new record starts with an empty direction combo until a transaction type is picked.
        ComboEdit comboEdit = this.getControl(TRANSACTIONDIRECTION);
        List<ComboItem> items = new ArrayList<>();
        comboEdit.setComboItems(items);
        //获取当前用户拥有权限的税务组织；列表传入的组织优先，被拒绝的候选组织置空
        Object orgId = this.getView().getFormShowParameter().getCustomParam("orgid");
        // The "setnull" parameter takes precedence: when it is Boolean.TRUE the organisation stays
        // empty even if an "orgid" was passed.
        if (Boolean.TRUE.equals(this.getView().getFormShowParameter().getCustomParam("setnull"))) {
            this.getModel().setValue(ORG, null);
        } else {
            // An "orgid" from the caller is parsed through toString into a Long. Without one,
            // getDefaultOrg picks a permitted organisation.
            this.getModel().setValue(ORG, orgId != null ? Long.valueOf(orgId.toString()) : this.getDefaultOrg());
        }
    }

    /**
     * Only Save is checked. The month check runs first, then the project check, and the business
     * name is built last, once both have passed.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (args.getSource() instanceof Save) {
            DynamicObject rulePurposeObject = (DynamicObject) this.getModel().getValue(RULEPURPOSE);
            //RULE_RPTM_RPTF_007 对应的规则用途，月份为必填项
            Object monthValue = this.getModel().getValue("month");
            // For the RULE_RPTM_RPTF_007 purpose, a null or blank month cancels the save.
            if (rulePurposeObject != null && AccessConfigFetchRuleEnum.RULE_RPTM_RPTF_007.getRulePurposeNumber().equals(rulePurposeObject.getString("number")) && (monthValue == null || StringUtils.isBlank(monthValue.toString()))) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写月份。", "DeclareRuleConfigPlugin_8", "taxc-ictm", new Object[0]));
                args.setCancel(true);
                return;
            }

            // For any purpose, a filled month without a project name cancels the save, because the
            // business name built below needs the project.
            if (monthValue != null && (StringUtils.isNotBlank(monthValue.toString())) && this.getModel().getValue(ITEMNAME) == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先录入项目名称。", "DeclareRuleConfigPlugin_9", "taxc-ictm", new Object[0]));
                args.setCancel(true);
                return;
            }

            //对于该规则用途，若选择了月份，业务名称自动填入（项目名称+（月份名称））
            DynamicObject rulePurpose = (DynamicObject) this.getModel().getValue(RULEPURPOSE);
            if (rulePurpose != null && AccessConfigFetchRuleEnum.RULE_RPTM_RPTF_007.getRulePurposeNumber().equals(rulePurpose.getString("number"))
                    && StringUtils.isNotEmpty(this.getModel().getValue("month").toString())) {
                // The project is non-null here, because a filled month with no project already
                // cancelled the save above.
                String projectName = ((DynamicObject) this.getModel().getValue(ITEMNAME)).getString("projectname");
                String month = AccessConfigRowDimensionEnum.getMonthNameByAccessConfigMonth(this.getModel().getValue("month").toString());
                if (StringUtils.isNotEmpty(month)) {
                    // The result is the project name followed by the month name in full-width
                    // parentheses; project "A" with month name "M" gives "A（M）".
                    this.getModel().setValue(BIZ_NAME, projectName+"（"+month+"）");
                }
            }

        }
    }

    /**
     * @return 默认税务组织：当前组织有权限时取当前组织，否则取有权限组织中的第一个
     */
    private long getDefaultOrg() {
        List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcOrgIdsByIsTaxpayerWithPerm();
        // Example: with permitted ids [5, 9], a current org of 9 is kept, a current org of 7
        // becomes 5, and an empty permitted list gives 0.
        long defaultOrgId = RequestContext.get().getOrgId();
        // The current organisation is kept only when it is in the permitted list. Otherwise the
        // first permitted id is used, or 0 when there is none.
        if (!orgIds.contains(defaultOrgId)) {
            defaultOrgId = orgIds.isEmpty() ? 0L : orgIds.get(0);
        }
        return defaultOrgId;
    }
}
