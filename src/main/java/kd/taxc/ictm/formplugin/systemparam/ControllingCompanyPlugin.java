/*
 * Backs a modal dialog for editing a list of controlling companies, each with a start date. On
 * open, a JSON array passed as a custom parameter fills the entry grid. Pressing OK checks that
 * each row has both values and that no two rows share a start date. If the checks pass, the rows
 * are returned to the parent as maps of org id, org name and start date, and the dialog closes. If
 * any check fails, an error notification is shown and the dialog stays open.
 */
package kd.taxc.ictm.formplugin.systemparam;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.utils.date.DateUtils;

public class ControllingCompanyPlugin extends AbstractFormPlugin{

    private static final String BTN_OK = "btnok";
    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The parameter is a JSON array of maps; when it is blank or empty, the grid keeps its
        // default rows.
        String controllingcompanyDetailStr = (String)this.getView().getFormShowParameter().getCustomParam("controllingcompanydetail");
        if (!StringUtils.isBlank(controllingcompanyDetailStr)) {
            List<Map<String, Object>> list = SerializationUtils.fromJsonStringToList(controllingcompanyDetailStr, Map.class);
            if (!list.isEmpty()) {
                this.updateEntryData("entryentity", list);
            }
        }
    }

    /**
     * Existing rows are removed first, so that loading the list does not add to them. Each map
     * must hold companyorg as a numeric string, otherwise Long.parseLong throws, and startdate as
     * a date string.
     */
    private void updateEntryData(String entryName, List<Map<String, Object>> dataList) {
        if (!dataList.isEmpty()) {
            this.getModel().deleteEntryData(entryName);
            for (int i = 0; i < dataList.size(); ++i) {
                int row = this.getModel().createNewEntryRow(entryName);
                Map<String, Object> item = dataList.get(i);
                TaxResult<DynamicObject> orgResult = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgId(Long.parseLong((String)item.get("companyorg")));
                DynamicObject org = orgResult.getData();
                this.getModel().setValue("companyorg", org, row);
                this.getModel().setValue("startdate", DateUtils.stringToDate((String)item.get("startdate")), row);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (BTN_OK.equals(key)) {
            List<Map<String, Object>> paraList = this.getMaps("entryentity");
            // A null result means a check failed and a notification has already been shown.
            // Returning here keeps the dialog open with nothing sent back.
            if (paraList == null) {
                return;
            }
            this.getView().returnDataToParent(paraList);
            this.getView().close();
        }

    }

    private List<Map<String, Object>> getMaps(String entityName) {
        DynamicObjectCollection entryEntityData = this.getModel().getEntryEntity(entityName);
        List<Map<String, Object>> paraList = new ArrayList<Map<String, Object>>(entryEntityData.size());
        ArrayList eventKeys = new ArrayList();
        String eventKeysCache = this.getPageCache().get("eventKeys_old");
        ArrayList eventKeysOld = new ArrayList();
        if (StringUtils.isNotEmpty(eventKeysCache)) {
            eventKeysOld = SerializationUtils.fromJsonString(eventKeysCache, ArrayList.class);
        }
        // Start dates are collected into a set, so a duplicate makes the set smaller than the row
        // count. For example, three rows where two share a date give a set size of 2 against a
        // count of 3, which is rejected.
        Set dateSet = new HashSet(16);
        int count = entryEntityData.size();
        for (int i = 0; i < entryEntityData.size(); ++i) {
            DynamicObject dynamicObject = entryEntityData.get(i);
            // The first incomplete row aborts the whole result, and no map list is built.
            if (!this.checkValid(dynamicObject)) {
                return null;
            }
            dateSet.add(dynamicObject.getDate("startdate"));
            Map<String, Object> para = new HashMap(20);
            // The org id is returned as a string, which is the form that updateEntryData parses
            // back with Long.parseLong.
            para.put("companyorg", dynamicObject.getString("companyorg.id"));
            para.put("companyorgname", dynamicObject.getString("companyorg.name"));
            para.put("startdate", dynamicObject.get("startdate"));
            paraList.add(para);
        }
        int dateSetCount = dateSet.size();
        if (count != dateSetCount) {
            this.getView().showErrorNotification(ResManager.loadKDString("存在相同的有效期起，请修改", "ControllingCompanyPlugin_0", "taxc-ictm", new Object[0]));
            return null;
        }
        eventKeysOld.addAll(eventKeys);
        this.getPageCache().put("eventKeys_old", SerializationUtils.toJsonString(eventKeysOld));
        return paraList;
    }


    private boolean checkValid(DynamicObject dynamicObject) {
        // A row is valid only when both the company org and the start date are non-blank.
        if (!StringUtils.isBlank(dynamicObject.get("companyorg")) && !StringUtils.isBlank(dynamicObject.get("startdate"))) {
            return true;
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("请填写必录项", "ControllingCompanyPlugin_1", "taxc-ictm", new Object[0]));
            return false;
        }
    }
}
