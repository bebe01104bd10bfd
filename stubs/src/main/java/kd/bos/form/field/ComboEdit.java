// Stand-in for the platform's combo field control (its option list).
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {
    private List<ComboItem> comboItems = new ArrayList<>();

    public void setComboItems(List<ComboItem> items) {
        comboItems = new ArrayList<>(items);
        show("options " + items.stream().map(ComboItem::getValue).collect(Collectors.toList()));
    }
}
