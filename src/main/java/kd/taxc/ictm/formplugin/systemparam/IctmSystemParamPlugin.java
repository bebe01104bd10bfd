/*
 * Keeps two fields of the system parameter form in step. One is a JSON list of controlling
 * companies; the other is a display text of their names. Clicking the display field opens a modal
 * company dialog seeded with the current JSON. When that dialog returns data, the JSON is saved
 * and the display text is rebuilt from it. Blanking the display text clears the JSON.
 */
package kd.taxc.ictm.formplugin.systemparam;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class IctmSystemParamPlugin extends AbstractFormPlugin {

    @Override

    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{"controllingcompany"});
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        updateControllingCompany();
    }

    private void updateControllingCompany() {
        String controllingcompanyDetailStr = (String)this.getModel().getValue("controllingcompanydetail");
        // An empty JSON array means every company was removed, so the display text is cleared. A
        // blank value leaves the display as it is.
        if ("[]".equals(controllingcompanyDetailStr)) {
            this.getModel().setValue("controllingcompany", "");
        } else if (StringUtils.isNotBlank(controllingcompanyDetailStr)) {
            List<Map<String, Object>> list = SerializationUtils.fromJsonStringToList(controllingcompanyDetailStr, Map.class);
            if (!list.isEmpty()) {
                // The company names are joined with single spaces, so two companies named A and B
                // display as "A B".
                String controllingcompanyStr = list.stream().map((m) -> {
                    return (String) m.get("companyorgname");
                }).collect(Collectors.joining(" "));
                this.getModel().setValue("controllingcompany", controllingcompanyStr);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if ("controllingcompany".equals(key)) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("ictm_company_menu");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The action id set here is the one closedCallBack checks before accepting returned
            // data.
            CloseCallBack callBack = new CloseCallBack(this, "controllingcompanydetail");
            formShowParameter.setCloseCallBack(callBack);
            formShowParameter.setCustomParam("controllingcompanydetail", this.getModel().getValue("controllingcompanydetail"));
            this.getView().showForm(formShowParameter);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // If the dialog closes without returning data, both fields are left unchanged.
        if ("controllingcompanydetail".equals(e.getActionId()) && e.getReturnData() != null) {
            this.getModel().setValue("controllingcompanydetail", SerializationUtils.toJsonString(e.getReturnData()));
            this.updateControllingCompany();
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        if ("controllingcompany".equals(propName)) {
            Object controllingCompanyValue = this.getModel().getValue("controllingcompany");
            // Once the display text is blank, the stored detail is cleared too, so the two fields
            // cannot disagree.
            if (StringUtils.isBlank(controllingCompanyValue)) {
                this.getModel().setValue("controllingcompanydetail", null);
            }
        }

    }

}
