// Stand-in for the platform's list filter-panel init event.
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerInitArgs extends EventObject {
    public FilterContainerInitArgs(Object source) {
        super(source);
    }
}
