// Stand-in for the platform's list control: the store's rows of its entity that pass its filters.
package kd.bos.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.events.PackageDataEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
    /** Key of the list control of a list form. */
    public static final String LIST_KEY = "billlistap";

    private final ListFilterParameter filterParameter = new ListFilterParameter();
    private final ControlFilters controlFilters = new ControlFilters();
    private final Map<Integer, Map<String, String>> cellColors = new TreeMap<>();
    private QFilter filter;
    private List<DynamicObject> rows = new ArrayList<>();
    private ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private ListSelectedRow current;
    private List<String> columns;
    private String shown = "";

    public void addSetFilterListener(Consumer<SetFilterEvent> listener) {
        on("setFilter", listener);
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        on("rowClick", listener);
    }

    public void addListRowSelectAllListeners(Consumer<EventObject> listener) {
        on("selectAll", listener);
    }

    public void addPagerClickListener(Consumer<EventObject> listener) {
        on("pager", listener);
    }

    public void addClearSelectionListener(Consumer<EventObject> listener) {
        on("clearSelection", listener);
    }

    public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
        on("packageData", listener);
    }

    public ListFilterParameter getFilterParameter() {
        return filterParameter;
    }

    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    /** A fixed filter of the list (replaces the previous one). */
    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection(selected);
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return current;
    }

    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection r = new ListSelectedRowCollection();
        for (int i = 0; i < rows.size(); i++) {
            r.add(row(i));
        }
        return r;
    }

    /** Tints a cell of the shown list. */
    public void setCellBackColor(int rowKey, String fieldKey, String color) {
        cellColors.computeIfAbsent(rowKey, k -> new LinkedHashMap<>()).put(fieldKey, color);
    }

    private FormHost host() {
        return (FormHost) getView();
    }

    private boolean isMain() {
        return host().isList() && LIST_KEY.equals(getKey());
    }

    /** The entity listed: the list form's entity, or metadata {@code list.<key>} of the form. */
    public String getEntityId() {
        return isMain() ? host().getEntityId() : host().meta("list." + getKey());
    }

    /** Re-reads the rows: fixed filter, filter parameter, show parameter filters, set-filter listeners, panel values. */
    public void refresh() {
        List<QFilter> fs = new ArrayList<>(filterParameter.getQFilters());
        fs.add(filter);
        SetFilterEvent e = new SetFilterEvent(this, null, new ArrayList<>());
        for (Consumer<SetFilterEvent> l : this.<Consumer<SetFilterEvent>>listeners("setFilter")) {
            l.accept(e);
        }
        if (isMain()) {
            if (host().getFormShowParameter() instanceof ListShowParameter) {
                fs.addAll(((ListShowParameter) host().getFormShowParameter()).getListFilterParameter().getQFilters());
            }
            for (IListPlugin p : host().plugins(IListPlugin.class)) {
                p.setFilter(e);
            }
        }
        fs.addAll(e.getQFilters());
        controlFilters.getFilters().forEach((f, v) -> {
            if (v != null && !v.isEmpty()) {
                fs.add(new QFilter(f, "in", v));
            }
        });
        QFilter[] arr = fs.toArray(new QFilter[0]);
        // All matching rows come from the in-memory store at once, with no paging, unlike the
        // platform's list, which loads its rows from the database page by page.
        rows = Store.rows(getEntityId()).stream().filter(r -> QFilter.testAll(arr, r)).collect(Collectors.toList());
        cellColors.clear();
        for (DynamicObject r : rows) {
            PackageDataEvent pe = new PackageDataEvent(this, r);
            for (Consumer<PackageDataEvent> l : this.<Consumer<PackageDataEvent>>listeners("packageData")) {
                l.accept(pe);
            }
            if (isMain()) {
                host().plugins(IListPlugin.class).forEach(p -> p.packageData(pe));
            }
        }
    }

    private ListSelectedRow row(int i) {
        DynamicObject r = rows.get(i);
        return new ListSelectedRow(r.getPkValue(), i, str(r, "name"));
    }

    private static String str(DynamicObject r, String f) {
        Object v = r.values().get(f);
        return v == null ? null : String.valueOf(v);
    }

    private int indexOf(Object pk) {
        for (int i = 0; i < rows.size(); i++) {
            if (Store.key(pk).equals(Store.key(rows.get(i).getPkValue()))) {
                return i;
            }
        }
        return -1;
    }

    /** Host side: the user selects the rows with these keys (all / none with null / empty). */
    public void select(List<Object> pks, boolean all) {
        selected = new ListSelectedRowCollection();
        for (int i = 0; all && i < rows.size(); i++) {
            selected.add(row(i));
        }
        for (Object pk : all ? new ArrayList<>() : pks) {
            int i = indexOf(pk);
            if (i < 0) {
                FormHost.log(getView(), "no row " + pk + " in " + getKey());
            } else {
                selected.add(row(i));
            }
        }
        current = selected.isEmpty() ? null : selected.get(selected.size() - 1);
        show("selected " + selected);
        if (all) {
            this.<Consumer<EventObject>>listeners("selectAll").forEach(l -> l.accept(new EventObject(this)));
        } else if (selected.isEmpty()) {
            this.<Consumer<EventObject>>listeners("clearSelection").forEach(l -> l.accept(new EventObject(this)));
        } else {
            ListRowClickEvent e = new ListRowClickEvent(this, getSelectedRows());
            this.<ListRowClickListener>listeners("rowClick").forEach(l -> l.listRowClick(e));
        }
    }

    /** Host side: the row of the key becomes the current row (hyperlink click); null if not listed. */
    public ListSelectedRow focus(Object pk) {
        int i = indexOf(pk);
        current = i < 0 ? current : row(i);
        return i < 0 ? null : current;
    }

    /** Host side: the columns shown (null = all own values). */
    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    /** Host side: the rows as shown, or null when unchanged since last asked. */
    public String listingIfChanged() {
        StringBuilder b = new StringBuilder("list " + getKey() + " of " + getEntityId() + ": " + rows.size() + " rows");
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject r = rows.get(i);
            b.append("\n    #").append(i).append(" id=").append(FormHost.fmt(r.getPkValue()));
            if (columns == null) {
                r.values().forEach((k, v) -> {
                    if (!"id".equals(k) && v != null && !(v instanceof DynamicObjectCollection)) {
                        b.append(' ').append(k).append('=').append(FormHost.fmt(v));
                    }
                });
            } else {
                columns.forEach(c -> b.append(' ').append(c).append('=').append(FormHost.fmt(r.get(c))));
            }
            if (cellColors.containsKey(i)) {
                b.append(" tinted=").append(cellColors.get(i).keySet());
            }
        }
        String s = b.toString();
        if (s.equals(shown)) {
            return null;
        }
        shown = s;
        return s;
    }
}
