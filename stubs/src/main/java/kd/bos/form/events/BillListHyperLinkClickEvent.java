// Stand-in for the platform's hyperlink click on a list cell (source: the BillList).
package kd.bos.form.events;

import java.util.EventObject;

public class BillListHyperLinkClickEvent extends EventObject {
    private final String fieldName;

    public BillListHyperLinkClickEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
