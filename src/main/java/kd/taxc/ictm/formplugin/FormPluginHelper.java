/*
 * Shows a list of operation errors to the user, choosing the presentation by how many errors there
 * are.
 */
package kd.taxc.ictm.formplugin;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class FormPluginHelper {
    private static final String OPERATION_RESULT_ENTITY = "bos_operationresult";
    private static final String OPERATE_NAME = "operateName";
    private static final String TITLE = "title";
    private static final String ERROR_MSG = "errorMsg";
    public static void showOperationErrorResultMulti(IFormView formView, List<String> errorList, String title, String operateName) {
        // Exactly one error becomes a notification. Any other count, including an empty list,
        // opens the modal bos_operationresult form, which receives the operation name, the title
        // and the whole error list as custom parameters.
        if (errorList.size() == 1) {
            formView.showErrorNotification(errorList.get(0));
        } else {
            // bos_operationresult
            FormShowParameter parameters = new FormShowParameter();
            parameters.getOpenStyle().setShowType(ShowType.Modal);
            parameters.setFormId(OPERATION_RESULT_ENTITY);
            parameters.setShowTitle(false);

            parameters.setCustomParam(OPERATE_NAME, operateName);
            parameters.setCustomParam(TITLE, title);
            parameters.setCustomParam(ERROR_MSG, errorList);
            formView.showForm(parameters);
        }
    }
}
