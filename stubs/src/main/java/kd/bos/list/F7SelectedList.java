// Stand-in for the platform's selected-items control of a picker.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueTextItem;
import kd.bos.form.control.Control;

public class F7SelectedList extends Control {
    private final List<ValueTextItem> items = new ArrayList<>();

    public void addItems(List<ValueTextItem> list) {
        items.addAll(list);
        show("items " + items);
    }

    public void removeAllItems() {
        items.clear();
        show("items []");
    }
}
