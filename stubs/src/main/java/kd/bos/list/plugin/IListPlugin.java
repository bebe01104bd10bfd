// Stand-in for the platform's list plugin interface: the list events the host raises.
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PackageDataEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;

public interface IListPlugin {
    default void setFilter(SetFilterEvent e) {
    }

    default void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
    }

    default void filterContainerInit(FilterContainerInitArgs args) {
    }

    default void filterColumnSetFilter(SetFilterEvent args) {
    }

    default void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    default void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    default void beforeShowBill(BeforeShowBillFormEvent e) {
    }

    default void packageData(PackageDataEvent e) {
    }
}
