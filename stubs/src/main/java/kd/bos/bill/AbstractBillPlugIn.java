// Stand-in for the platform's base bill plugin.
package kd.bos.bill;

import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
    /** Raised by the import for each source row before it becomes a data entity. */
    public void beforeImportData(BeforeImportDataEventArgs e) {
    }
}
