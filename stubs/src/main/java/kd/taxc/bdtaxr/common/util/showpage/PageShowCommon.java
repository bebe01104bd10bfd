// Stand-in for the tax base module's page opener: opens a form from the parent view with custom parameters.
package kd.taxc.bdtaxr.common.util.showpage;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class PageShowCommon {

    /** Opens the form; when closed with return data, the owner's closedCallBack gets action id = form id. */
    public static void showForm(ShowType showType, String formId, IFormView parent, Map<String, Object> params,
                                AbstractFormPlugin owner) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (params != null) {
            parameter.setCustomParams(params);
        }
        if (owner != null) {
            parameter.setCloseCallBack(new CloseCallBack(owner, formId));
        }
        parent.showForm(parameter);
    }
}
