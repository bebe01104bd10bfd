/*
 * Drives the draft list for template type "gljydg" on the TSCOO1 model. Intercepting the
 * "createdeclare" no-op operation, it rejects multi-row selections and loads the chosen draft. It
 * then refuses if a "gljysb" declaration already exists for that org and period; otherwise it
 * opens the declaration page in a new tab. Clicking the "sbbid_billno" link opens the linked
 * declaration read-only. The tax authority is added to custom parameters, falling back to the
 * org's default when the row has none.
 */
package kd.taxc.ictm.formplugin.draft;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import kd.taxc.bdtaxr.formplugin.taxdeclare.AbstractDeclareReportMultiQueryListPlugin;
import kd.taxc.ictm.common.util.DeclareOrDraftUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description: 草稿列表界面
 */
public class IctmDraftListPlugin extends AbstractDeclareReportMultiQueryListPlugin {

    /**
     * Used both as the row field read and as the custom parameter key written.
     */
    protected static final String TAXAUTHORITY = "taxauthority";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // Set on every operation before the parent handles it, so the form parameter always
        // carries "gljydg".
        this.getView().getFormShowParameter().setCustomParam("querytype", "gljydg");
        super.afterDoOperation(evt);
    }

    /**
     * Nothing is added for an empty row. Otherwise the row's tax authority id is used, or when
     * that reference is empty, the one looked up from the org id.
     */
    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject object) {
        if(!ObjectUtils.isEmpty(object)){
            String orgId = object.getDynamicObject("org").getString("id");
            DynamicObject taxauthority = object.getDynamicObject(TAXAUTHORITY);
            Long taxauthorityid = ObjectUtils.isEmpty(taxauthority) ? DeclareOrDraftUtils.getTaxauthority(orgId).longValue() : taxauthority.getLong("id");
            customParams.put(TAXAUTHORITY,taxauthorityid);
        }
    }

    public String getModelNumber() {
        return MultiTableEnum.TSCOO1.getModel();
    }

    /**
     * Single-element list limiting the list to draft templates.
     */
    protected List<String> getTemplateTypeList() {
        return Stream.of("gljydg").collect(Collectors.toList());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only a Donothing source with key "createdeclare" is handled here; every other operation
        // goes to super.
        if (args.getSource() instanceof Donothing) {
            String operateKey = ((Donothing)args.getSource()).getOperateKey();
            if (operateKey.equals("createdeclare")) {
                // With two or more rows selected, the operation is cancelled after the error is
                // shown.
                if (args.getListSelectedData().size() > 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("不支持批量生成申报表，请重新选择。", "IctmDraftListPlugin_0", "taxc-ictm", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                Object primaryKeyValue = args.getListSelectedData().get(0).getPrimaryKeyValue();
                MultiTableEnum tableEnum = this.getMultiTable();
                // The draft is loaded from the declare main table, the same table then searched
                // for a "gljysb" row. Drafts and declarations there are told apart only by
                // templatetype.
                DynamicObject data = BusinessDataServiceHelper.loadSingle(primaryKeyValue, tableEnum.getDeclareMainTable());
                QFilter filter = new QFilter("skssqq", "=", data.get("skssqq")).and("skssqz", "=", data.get("skssqz")).and("templatetype", "=", "gljysb").and("org", "=", data.getLong("org.id"));
                DynamicObject existingDeclare = QueryServiceHelper.queryOne(tableEnum.getDeclareMainTable(), "billno", new QFilter[]{filter});
                if (existingDeclare != null) {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("当前组织所属税期已编制申报表“%s”，禁止重复生成。", "IctmDraftListPlugin_1", "taxc-ictm", new Object[0]), existingDeclare.getString("billno")));
                    args.setCancel(true);
                    return;
                }
                TemplateEnum templateEnum = TemplateEnum.getEnumByDraftType("gljydg");
                Map<String, Object> customParams = new HashMap(4);
                //赋值给生成申报表的表单
                customParams.put("orgid", data.get("org.id"));
                // Dates are passed as "yyyy-MM-dd" text, e.g. 2023-01-01.
                customParams.put("skssqq", DateUtils.format(data.getDate("skssqq"), "yyyy-MM-dd"));
                customParams.put("skssqz", DateUtils.format(data.getDate("skssqz"), "yyyy-MM-dd"));
                customParams.put("templatetype", templateEnum.getDeclareType());
                PageShowCommon.showForm(ShowType.MainNewTabPage, templateEnum.getDeclarePage(), this.getView(), customParams, this);
                // Returns without cancelling and without calling super; the new tab is the whole
                // effect.
                return;
            }
        }
        super.beforeDoOperation(args);
    }
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Default link handling is cancelled up front; for other fields super decides.
        args.setCancel(true);
        BillList list = (BillList)args.getHyperLinkClickEvent().getSource();
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        if (args.getFieldName().equals("sbbid_billno")) {
            // The clicked row only holds a reference; the declaration id comes from its "sbbid"
            // field and the full record is loaded next.
            Long id = BusinessDataServiceHelper.loadSingle(currentSelectedRowInfo.getPrimaryKeyValue(), "ictm_draft_list").getLong("sbbid.id");
            MultiTableEnum tableEnum = this.getMultiTable();
            DynamicObject data = BusinessDataServiceHelper.loadSingle(id, tableEnum.getDeclareMainTable());
            Map<String, Object> customParams = new HashMap(4);
            customParams.put("entryid", data.getString("id"));
            customParams.put("billno", data.getString("billno"));
            customParams.put("orgid", data.getDynamicObject("org").getString("id"));
            customParams.put("orgname", data.getDynamicObject("org").getString("name"));
            Date skssqq = data.getDate("skssqq");
            Date skssqz = data.getDate("skssqz");
            customParams.put("skssqq", DateUtils.format(skssqq,"yyyy-MM-dd"));
            customParams.put("skssqz", DateUtils.format(skssqz,"yyyy-MM-dd"));
            // Marks the page as read-only history, opened from the list rather than for editing.
            customParams.put("readonly", true);
            customParams.put("from", "history");
            customParams.put("modifytime", data.getDate("modifytime"));
            String dataType = data.getString("datatype");
            customParams.put("datatype",dataType);
            String type = data.getString("templatetype.number");
            // Declare status is passed only for TSCOO1; for any other table it is null.
            String declarestatus = MultiTableEnum.TSCOO1 == tableEnum ? data.getString("declarestatus") : null;
            // A null template number becomes an empty string.
            this.showDeclarePage(StringUtils.trimToEmpty(type), customParams, declarestatus,data);
        } else {
            super.billListHyperLinkClick(args);
        }
    }
    /**
     * Throws KDBizException when no table mapping exists for the model number.
     */
    private MultiTableEnum getMultiTable() {
        MultiTableEnum tableEnum = MultiTableEnum.getMultiTableByModelNumber(this.getModelNumber());
        if (tableEnum == null) {
            throw new KDBizException(ResManager.loadKDString("找不到对应的体系配置数据表。", "IctmDraftListPlugin_2", "taxc-ictm", new Object[0]));
        } else {
            return tableEnum;
        }
    }
}
