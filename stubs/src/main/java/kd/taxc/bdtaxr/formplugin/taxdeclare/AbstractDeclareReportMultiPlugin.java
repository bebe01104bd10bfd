// Stand-in for the tax base module's multi-sheet declaration/draft page: builds the request model of a fetch and shows the fetched cells.
package kd.taxc.bdtaxr.formplugin.taxdeclare;

import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormHost;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public abstract class AbstractDeclareReportMultiPlugin extends AbstractFormPlugin {

    public abstract String getTemplateType();

    /** Hook: completes the request model before the cells are filled from its business map. */
    protected DeclareRequestModel setRequestModel(DeclareRequestModel requestModel) {
        return requestModel;
    }

    /**
     * Toolbar "getdata" (fetch from the system) and "regetdata" (fetch again): the request model of the page's org,
     * period and template type goes through the hook; the cells of its business map are shown.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        if (!"getdata".equals(key) && !"regetdata".equals(key)) {
            return;
        }
        DynamicObject data = getModel().getDataEntity();
        DeclareRequestModel model = new DeclareRequestModel();
        model.setOrgId(data.getLong("org.id"));
        model.setSkssqq(DateUtils.format(data.getDate("skssqq")));
        model.setSkssqz(DateUtils.format(data.getDate("skssqz")));
        model.setTemplateType(getTemplateType());
        model.setRefresh(true);
        model.setCustomEvent("regetdata".equals(key) ? key : null);
        model = setRequestModel(model);
        FormHost.log(getView(), "cells " + new TreeMap<>(model.getBusinessMap()));
    }
}
