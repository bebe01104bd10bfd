// Stand-in for the platform's base list plugin.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ControlFilters;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements IListPlugin {
    private BillList list() {
        return getView().getControl(BillList.LIST_KEY);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return list().getSelectedRows();
    }

    public ControlFilters getControlFilters() {
        return list().getControlFilters();
    }
}
