// Stand-in for the platform's event of a list row being packed for display.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    /**
     * The row is kept, but this stub offers no getter for it, unlike the platform's event, which
     * hands the row to list plugins through getRowData.
     */
    private final DynamicObject rowData;

    public PackageDataEvent(Object source, DynamicObject rowData) {
        super(source);
        this.rowData = rowData;
    }
}
