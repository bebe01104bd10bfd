/*
 * Gates form opening on the ICTM license: the inherited preOpenForm handling runs only when
 * checkLicense reports true and is skipped otherwise.
 */
package kd.taxc.ictm.business.license;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.taxc.bdtaxr.formplugin.license.LicenseTaxcV4FromPlugin;
import kd.taxc.ictm.common.constant.IctmLicenseConstant;

/**
 * 提供给license校验的基类插件，根据校验结果决定是否执行preOpenForm
 */
public class IctmLicenseTaxcV4FromPlugin extends LicenseTaxcV4FromPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        if (checkLicense()) {
            super.preOpenForm(e);
        }
    }

    /**
     * Static, so other code can ask the same license question without a plugin instance.
     */
    public static Boolean checkLicense() {
        return IctmLicenseConstant.isCheckoutIctmLicense();
    }
}
