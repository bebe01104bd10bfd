// Stand-in for the tax base module's base of a declaration/draft list: opens the declaration page of a row.
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.enums.MultiTableEnum;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;

public abstract class AbstractDeclareReportMultiQueryListPlugin extends AbstractListPlugin {

    /** The model number of the list (see MultiTableEnum). */
    public abstract String getModelNumber();

    /** The template types listed (template type numbers). */
    protected abstract List<String> getTemplateTypeList();

    /** Only rows of the listed template types. */
    @Override
    public void setFilter(SetFilterEvent e) {
        e.getQFilters().add(new QFilter("templatetype.number", "in", getTemplateTypeList()));
    }

    /** Hook: more custom parameters for the declaration page of the row. */
    protected void setExtendCustomParams(Map<String, Object> customParams, DynamicObject data) {
    }

    /** A click on "billno" opens the row's declaration (row of the model's main table) read-only. */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (!"billno".equals(args.getFieldName())) {
            return;
        }
        MultiTableEnum table = MultiTableEnum.getMultiTableByModelNumber(getModelNumber());
        ListSelectedRow row = ((BillList) args.getHyperLinkClickEvent().getSource()).getCurrentSelectedRowInfo();
        if (table == null || row == null) {
            return;
        }
        DynamicObject data = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), table.getDeclareMainTable());
        if (data == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>(8);
        params.put("entryid", data.getString("id"));
        params.put("billno", data.getString("billno"));
        params.put("orgid", data.getString("org.id"));
        params.put("skssqq", DateUtils.format(data.getDate("skssqq")));
        params.put("skssqz", DateUtils.format(data.getDate("skssqz")));
        params.put("readonly", true);
        String type = data.getString("templatetype.number");
        showDeclarePage(type == null ? "" : type, params, data.getString("declarestatus"), data);
    }

    /**
     * Opens the declaration page of the template type (a draft or a declaration type) in a new tab with the
     * parameters, the template type, the declaration status and the hook's parameters.
     */
    protected void showDeclarePage(String templateType, Map<String, Object> customParams, String declarestatus, DynamicObject data) {
        TemplateEnum template = null;
        for (TemplateEnum t : TemplateEnum.values()) {
            if (t.getDraftType().equals(templateType) || t.getDeclareType().equals(templateType)) {
                template = t;
            }
        }
        if (template == null) {
            getView().showErrorNotification("未找到模板类型“" + templateType + "”的申报页面。");
            return;
        }
        customParams.put("templatetype", templateType);
        if (declarestatus != null) {
            customParams.put("declarestatus", declarestatus);
        }
        setExtendCustomParams(customParams, data);
        PageShowCommon.showForm(ShowType.MainNewTabPage, template.getDeclarePage(), getView(), customParams, this);
    }
}
