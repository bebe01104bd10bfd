// Stand-in for the platform's click listener of a control (source of the event: the control).
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void click(EventObject evt) {
    }
}
