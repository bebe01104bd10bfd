// Stand-in for the tax base module's licence gate of a form. No licence exists here: the check always refuses
// and the form is not opened.
package kd.taxc.bdtaxr.formplugin.license;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class LicenseTaxcV4FromPlugin extends AbstractFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        if (!licensed()) {
            e.setCancel(true);
            e.setCancelMessage("未获得产品授权，不能打开该页面。");
        }
    }

    /** The licence check of the stand-in: never licensed. */
    private static boolean licensed() {
        return false;
    }
}
