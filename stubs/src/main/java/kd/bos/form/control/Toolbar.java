// Stand-in for the platform's toolbar control.
package kd.bos.form.control;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {
    public void addItemClickListener(ItemClickListener listener) {
        on("itemClick", listener);
    }
}
