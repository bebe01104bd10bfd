// Stand-in for the platform's import plugin base class.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;

public class BatchImportPlugin {
    /** Head columns of the file being imported, set by the importer. */
    private List<String> columns = new ArrayList<>();

    /** Whether all rows go to the save operation in one batch (otherwise one row per operation). */
    protected boolean isForceBatch() {
        return false;
    }

    /** Fields offered as keys for matching existing records in override modes: the file's head columns. */
    public List<ComboItem> getOverrideFieldsConfig() {
        List<ComboItem> items = new ArrayList<>();
        for (String c : columns) {
            items.add(new ComboItem(new LocaleString(c), c));
        }
        return items;
    }

    /** Called with all rows that reached the save step, before they are converted and saved. */
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }
}
