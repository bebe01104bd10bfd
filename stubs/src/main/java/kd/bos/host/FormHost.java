// Stand-in infrastructure (not a platform API): the host's form view (IFormView), its open views and the log of what the user is shown.
package kd.bos.host;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.EventObject;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.EntryGridOperate;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * One open form or list. Form metadata read here (form id, or {@code <billFormId>.list} for a list of a bill):
 * {@code plugins=}, {@code control.<key>=<class>}, {@code entity=}, {@code app=}, {@code bill=} (form a list opens),
 * {@code columns=} (list columns), {@code list.<key>=<entity>} (an embedded BillList), {@code item.<itemKey>=<opKey>}
 * (operation run by a toolbar item), {@code operate.<opKey>=save|entity|donothing|refresh|close|new|newentry:<entry>|
 * deleteentry:<entry>} (default: save for "save", entity for delete/submit/unsubmit/audit/unaudit/enable/disable,
 * refresh, close, copy, else donothing), {@code subentry.<entry>=<parent entry>}, {@code type.<field>=} (console values;
 * decimal fields start at 0 in new rows), {@code default.<field>=<text>} (value of a header field in new data),
 * {@code param=<app>} (a parameter form: its new data starts as the app's stored row, org 0, of its entity).
 */
public class FormHost implements IFormView {
    private static final List<FormHost> OPEN = new ArrayList<>();
    private static final Deque<Object[]> CONFIRMS = new ArrayDeque<>();
    private static final List<String> LOG = new ArrayList<>();
    private static FormHost focus;
    private static int pages;

    private final FormShowParameter param;
    private final FormHost parent;
    private final String metaId;
    private final String entityId;
    private final boolean list;
    private final FormModel model;
    private final List<FormHost> children = new ArrayList<>();
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, Boolean> visible = new TreeMap<>();
    private final Map<String, Boolean> enable = new TreeMap<>();
    private Object returnData;
    private boolean closed;
    /** Of a basedata picker list: sets the field from the rows it returns. */
    private Consumer<Object> picked;
    /** Of a bill opened by copy: the row whose data the new record starts with. */
    private Object copyPk;

    private FormHost(FormShowParameter param, FormHost parent) {
        this.param = param;
        this.parent = parent;
        this.list = param instanceof ListShowParameter;
        this.metaId = list ? ((ListShowParameter) param).getBillFormId() + ".list" : param.getFormId();
        String e = Metadata.get(metaId, "entity");
        this.entityId = e != null ? e : Metadata.entityOf(list ? ((ListShowParameter) param).getBillFormId() : metaId);
        this.model = new FormModel(this, new DynamicObject(entityId));
        param.setPageId("page" + (++pages));
        if (param.getAppId() == null) {
            String app = Metadata.get(metaId, "app");
            param.setAppId(app != null ? app : entityId.split("_")[0]);
        }
        if (param.getStatus() == null) {
            param.setStatus(list ? OperationStatus.VIEW : param.getPkId() == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        }
    }

    // ---------------------------------------------------------------- session

    /** Opens a form (or, for an id ending in ".list", the list of that bill) as a top-level page. */
    public static FormHost open(String formId, Object pk, Map<String, Object> params) {
        FormShowParameter p;
        if (formId.endsWith(".list")) {
            p = new ListShowParameter();
            ((ListShowParameter) p).setBillFormId(formId.substring(0, formId.length() - 5));
        } else {
            p = new FormShowParameter();
            p.setFormId(formId);
        }
        p.setPkId(pk);
        if (params != null) {
            params = new LinkedHashMap<>(params);
            Object st = params.remove("status");
            if (st != null) {
                p.setStatus(OperationStatus.valueOf(String.valueOf(st).toUpperCase()));
            }
            p.getCustomParams().putAll(params);
        }
        return show(p, null);
    }

    /** Shows a form for the parent (null = top level); null when a plugin cancelled the opening. */
    public static FormHost show(FormShowParameter p, FormHost parent) {
        FormHost v = new FormHost(p, parent);
        return v.start() ? v : null;
    }

    /** The view the console works on: the last opened one still open (a page shown in a container of its parent does not take it), or the one focused. */
    public static FormHost focus() {
        return focus;
    }

    public static void setFocus(FormHost view) {
        focus = view;
    }

    public static List<FormHost> openViews() {
        return new ArrayList<>(OPEN);
    }

    /** Closes all views and drops the log (a fresh session). */
    public static void reset() {
        OPEN.clear();
        CONFIRMS.clear();
        LOG.clear();
        focus = null;
    }

    public static void log(IFormView view, String text) {
        LOG.add((view == null ? "" : "[" + ((FormHost) view).metaId + "] ") + text);
    }

    /** What the user was shown since the last call, with the lists whose rows changed. */
    public static List<String> takeLog() {
        for (FormHost v : OPEN) {
            for (Control c : v.controls.values()) {
                String s = c instanceof BillList ? ((BillList) c).listingIfChanged() : null;
                if (s != null) {
                    log(v, s);
                }
            }
        }
        List<String> r = new ArrayList<>(LOG);
        LOG.clear();
        return r;
    }

    /** Answers the latest open confirm: yes = Yes, no = No (Cancel for OK/Cancel). */
    public static void answer(boolean yes) {
        Object[] c = CONFIRMS.poll();
        if (c == null) {
            log(null, "no confirm is open");
            return;
        }
        MessageBoxResult r = yes ? MessageBoxResult.Yes : c[2] == MessageBoxOptions.OKCancel ? MessageBoxResult.Cancel : MessageBoxResult.No;
        ConfirmCallBackListener l = (ConfirmCallBackListener) c[1];
        log((FormHost) c[0], "answered " + r);
        if (l != null && l.getPlugin() != null) {
            l.getPlugin().confirmCallBack(new MessageBoxClosedEvent(c[0], l.getCallBackId(), r));
        }
    }

    // ---------------------------------------------------------------- lifecycle

    private boolean start() {
        for (String c : Metadata.plugins(metaId)) {
            try {
                Object o = Class.forName(c).newInstance();
                if (!(o instanceof IFormPlugin)) {
                    continue; // an import plugin listed with the form's plugins; only the import uses it
                }
                IFormPlugin p = (IFormPlugin) o;
                p.setView(this);
                plugins.add(p);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + c + " of " + metaId + ": " + e, e);
            }
        }
        fire(IFormPlugin::initialize);
        fire(p -> p.registerListener(new EventObject(this)));
        PreOpenFormEventArgs a = new PreOpenFormEventArgs(this, param);
        fire(p -> p.preOpenForm(a));
        if (a.isCancel()) {
            log(this, "not opened" + (a.getCancelMessage() == null ? "" : ": " + a.getCancelMessage()));
            return false;
        }
        if (parent != null) {
            String target = param.getOpenStyle().getTargetKey();
            if (param.getOpenStyle().getShowType() == ShowType.InContainer && target != null) {
                for (FormHost c : new ArrayList<>(parent.children)) {
                    if (target.equals(c.param.getOpenStyle().getTargetKey())) {
                        c.dispose();
                    }
                }
            }
            parent.children.add(this);
        }
        OPEN.add(this);
        boolean embedded = param.getOpenStyle().getShowType() == ShowType.InContainer;
        if (!embedded || focus == null || focus.closed || focus.parent == parent && focus.embedded()) {
            focus = this;
        }
        log(this, "opened " + param.getOpenStyle().getShowType() + " " + param.getStatus()
                + (param.getPkId() == null ? "" : " pk=" + param.getPkId())
                + (param.getCaption() == null ? "" : " \"" + param.getCaption() + "\"")
                + (param.getCustomParams().isEmpty() ? "" : " params=" + fmt(param.getCustomParams())));
        if (list) {
            BillList bl = getControl(BillList.LIST_KEY);
            plugins(IListPlugin.class).forEach(p -> p.filterContainerInit(new FilterContainerInitArgs(bl)));
            String cols = Metadata.get(metaId, "columns");
            if (cols != null) {
                List<ListColumn> lc = new ArrayList<>();
                for (String c : cols.split(",")) {
                    lc.add(new ListColumn(c.trim()));
                }
                BeforeCreateListColumnsArgs ca = new BeforeCreateListColumnsArgs(bl, lc);
                plugins(IListPlugin.class).forEach(p -> p.beforeCreateListColumns(ca));
                bl.setColumns(lc.stream().map(ListColumn::getListFieldKey).collect(Collectors.toList()));
            }
        }
        load();
        bind();
        return true;
    }

    private void load() {
        if (list) {
            return;
        }
        model.setInitializing(true);
        try {
            loadData();
        } finally {
            model.setInitializing(false);
        }
    }

    private void loadData() {
        Object pk = model.getDataEntity().getPkValue();
        pk = pk != null && !Objects.equals(Store.key(pk), 0L) ? pk : param.getPkId();
        if (pk != null) {
            DynamicObject d = Store.get(entityId, pk);
            if (d == null) {
                log(this, "error: no " + entityId + " with id " + pk);
                return;
            }
            model.setData(d);
            fire(p -> p.afterLoadData(new EventObject(this)));
        } else {
            model.setData(copyPk != null ? Store.get(entityId, copyPk) : new DynamicObject(entityId));
            String app = Metadata.get(metaId, "param");
            if (copyPk != null) {
                withoutIds(model.getDataEntity());
                model.getDataEntity().values().remove("number");
            } else if (app != null) {
                Store.rows(entityId).stream().filter(r -> app.equals(r.getString("app")) && r.getLong("org") == 0)
                        .findFirst().ifPresent(model::setData);
            }
            Metadata.of(metaId).stringPropertyNames().stream().filter(k -> k.startsWith("default.") && copyPk == null)
                    .forEach(k -> model.getDataEntity().set(k.substring(8), Metadata.get(metaId, k)));
            BizDataEventArgs b = new BizDataEventArgs();
            fire(p -> p.createNewData(b));
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        }
    }

    /** A copied row and its entry rows lose their ids (and master id), so that saving stores new rows. */
    private static void withoutIds(DynamicObject d) {
        d.values().remove("id");
        d.values().remove("masterid");
        d.values().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .forEach(v -> ((DynamicObjectCollection) v).forEach(FormHost::withoutIds));
    }

    private void bind() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        for (String k : Metadata.of(metaId).stringPropertyNames()) {
            if (k.startsWith("control.") && Metadata.get(metaId, k).endsWith(".BillList")) {
                getControl(k.substring(8));
            }
        }
        for (Control c : new ArrayList<>(controls.values())) {
            if (c instanceof BillList) {
                ((BillList) c).refresh();
            }
        }
        fire(p -> p.afterBindData(new EventObject(this)));
        model.setDataChanged(false);
    }

    /** Reloads the data (or re-creates new data) and binds again; a list re-reads its rows. */
    public void refresh() {
        load();
        bind();
    }

    private void dispose() {
        closed = true;
        for (FormHost c : new ArrayList<>(children)) {
            c.dispose();
        }
        fire(p -> p.pageRelease(new EventObject(this)));
        OPEN.remove(this);
        if (parent != null) {
            parent.children.remove(this);
        }
        CONFIRMS.removeIf(c -> c[0] == this);
        log(this, "closed");
        if (focus == this || focus == null || focus.closed) {
            focus = parent != null && !parent.closed ? parent : OPEN.isEmpty() ? null : OPEN.get(OPEN.size() - 1);
        }
    }

    public void fire(Consumer<IFormPlugin> event) {
        for (IFormPlugin p : new ArrayList<>(plugins)) {
            event.accept(p);
        }
    }

    public <T> List<T> plugins(Class<T> type) {
        return plugins.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- host side

    private boolean embedded() {
        return param.getOpenStyle().getShowType() == ShowType.InContainer;
    }

    /** The list control the console's list commands use: this view's, else the one of its latest embedded list. */
    public BillList listControl() {
        if (list || meta("list." + BillList.LIST_KEY) != null || Metadata.control(metaId, BillList.LIST_KEY) != null) {
            return getControl(BillList.LIST_KEY);
        }
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).list && children.get(i).embedded()) {
                return children.get(i).getControl(BillList.LIST_KEY);
            }
        }
        return getControl(BillList.LIST_KEY);
    }

    public String metaId() {
        return metaId;
    }

    public boolean isList() {
        return list;
    }

    /** A metadata value of the form, else of its entity. */
    public String meta(String key) {
        String v = Metadata.get(metaId, key);
        return v != null ? v : Metadata.get(entityId, key);
    }

    /**
     * The user clicks a control (click listeners) or else a toolbar item (item events, then its operation); a
     * control the form disabled takes no click.
     */
    public void click(String key) {
        if (Boolean.FALSE.equals(enable.get(key))) {
            log(this, "click " + key + " refused: disabled");
            return;
        }
        Control c = getControl(key);
        List<ClickListener> cl = c.listeners("click");
        if (!cl.isEmpty()) {
            EventObject e = new EventObject(c);
            cl.forEach(l -> l.click(e));
            return;
        }
        Set<ItemClickListener> ls = Collections.newSetFromMap(new IdentityHashMap<>());
        Control source = c;
        for (Control t : new ArrayList<>(controls.values())) {
            List<ItemClickListener> l = t.listeners("itemClick");
            if (!l.isEmpty() && source == c) {
                source = t;
            }
            ls.addAll(l);
        }
        ls.addAll(plugins(ItemClickListener.class));
        BeforeItemClickEvent b = new BeforeItemClickEvent(source, key);
        ls.forEach(l -> l.beforeItemClick(b));
        if (b.isCancel()) {
            log(this, "click " + key + " cancelled");
            return;
        }
        ItemClickEvent i = new ItemClickEvent(source, key);
        ls.forEach(l -> l.itemClick(i));
        String op = meta("item." + key);
        if (op != null) {
            invokeOperation(op);
        }
    }

    /** The user picks a row of an entry grid (selection listeners told old and new rows). */
    public void selectEntryRow(String entry, int row) {
        EntryGrid g = getControl(entry);
        List<Integer> old = new ArrayList<>();
        for (int r : g.getSelectRows()) {
            old.add(r);
        }
        g.selectRows(row);
        g.selectRowsChanged(Collections.singletonList(row), old);
    }

    /** The user clicks a hyperlink cell of the list; not cancelled, it opens the bill of the row. */
    public void hyperlink(String field, Object pk) {
        BillList bl = listControl();
        if (bl.getView() != this) {
            ((FormHost) bl.getView()).hyperlink(field, pk);
            return;
        }
        ListSelectedRow r = bl.focus(pk);
        if (r == null) {
            log(this, "no row " + pk + " in the list");
            return;
        }
        HyperLinkClickArgs a = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(bl, field));
        plugins(IListPlugin.class).forEach(p -> p.billListHyperLinkClick(a));
        if (!a.isCancel()) {
            openBill(r.getPrimaryKeyValue(), OperationStatus.VIEW, null);
        }
    }

    /** Opens the bill of the list (or form) after the list plugins' beforeShowBill; as a copy of a row if given. */
    private void openBill(Object pk, OperationStatus status, Object copyPk) {
        FormShowParameter p = new FormShowParameter();
        String bill = Metadata.get(metaId, "bill");
        p.setFormId(bill != null ? bill : list ? ((ListShowParameter) param).getBillFormId() : entityId);
        p.setPkId(pk);
        p.setStatus(status);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(getControl(BillList.LIST_KEY), p);
        plugins(IListPlugin.class).forEach(l -> l.beforeShowBill(e));
        FormHost v = new FormHost(p, this);
        v.copyPk = copyPk;
        v.start();
    }

    /**
     * The user opens the picker of a basedata field (a list: of a filter-panel field); the choices are logged. A
     * field whose entity has list metadata opens that list as the picker; the rows it returns set the field.
     */
    public void f7(String field, int row) {
        String entry = model.entryOf(field);
        if (entry != null && row >= 0) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        String base = field.split("\\.")[0];
        String ref = Metadata.refEntity(entityId, entry == null ? base : entry + "." + base);
        List<QFilter> fs = new ArrayList<>();
        ListShowParameter lp = ShowFormHelper.createShowListForm(ref, true);
        if (list) {
            BillList bl = getControl(BillList.LIST_KEY);
            SetFilterEvent s = new SetFilterEvent(bl, field, fs);
            plugins(IListPlugin.class).forEach(p -> p.filterColumnSetFilter(s));
            BeforeFilterF7SelectEvent b = new BeforeFilterF7SelectEvent(bl, field, fs);
            plugins(IListPlugin.class).forEach(p -> p.filterContainerBeforeF7Select(b));
        } else {
            Control c = getControl(field);
            BeforeF7SelectEvent e = new BeforeF7SelectEvent(c, new DataEntityProperty(field, null), lp);
            c.<BeforeF7SelectListener>listeners("beforeF7Select").forEach(l -> l.beforeF7Select(e));
            if (e.isCancel()) {
                log(this, "picker " + field + " cancelled");
                return;
            }
            lp.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
            fs.addAll(lp.getListFilterParameter().getQFilters());
        }
        if (ref == null) {
            log(this, "picker " + field + ": no ref." + field + " in metadata of " + entityId);
            return;
        }
        if (!list && !Metadata.of(ref + ".list").isEmpty()) {
            FormHost picker = new FormHost(lp, this);
            int at = entry == null ? 0 : model.getEntryCurrentRowIndex(entry);
            picker.picked = data -> ((Collection<?>) data).stream().findFirst()
                    .ifPresent(r -> model.setValue(field, Store.key(((ListSelectedRow) r).getPrimaryKeyValue()), at));
            picker.start();
            return;
        }
        QFilter[] arr = fs.toArray(new QFilter[0]);
        StringBuilder b = new StringBuilder("picker " + field + " (" + ref + "):");
        for (DynamicObject d : Store.rows(ref)) {
            if (QFilter.testAll(arr, d)) {
                b.append("\n    id=").append(fmt(d.getPkValue()));
                for (String k : new String[] {"number", "name"}) {
                    if (d.values().get(k) != null) {
                        b.append(' ').append(k).append('=').append(fmt(d.values().get(k)));
                    }
                }
            }
        }
        log(this, b.toString());
    }

    /** The user types the text in a search box (suggestions logged) and presses Enter. */
    public void enter(String key, String text) {
        Control c = getControl(key);
        SearchEnterEvent e = new SearchEnterEvent(c, text);
        for (SearchEnterListener l : c.<SearchEnterListener>listeners("enter")) {
            List<String> s = l.getSearchList(e);
            if (s != null && !s.isEmpty()) {
                log(this, key + ": suggestions " + s);
            }
        }
        c.<SearchEnterListener>listeners("enter").forEach(l -> l.search(e));
    }

    /** The user clicks a tree node. */
    public void nodeClick(String key, String nodeId) {
        Control c = getControl(key);
        TreeNodeEvent e = new TreeNodeEvent(c, nodeId);
        c.<TreeNodeClickListener>listeners("treeNodeClick").forEach(l -> l.treeNodeClick(e));
    }

    /** The model's values flattened (entry rows as {@code entry[i].field}). */
    public Map<String, String> snapshot() {
        Map<String, String> m = new LinkedHashMap<>();
        flatten(model.getDataEntity(), "", m);
        return m;
    }

    public static void flatten(DynamicObject d, String prefix, Map<String, String> out) {
        d.values().forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection c = (DynamicObjectCollection) v;
                for (int i = 0; i < c.size(); i++) {
                    int n = out.size();
                    flatten(c.get(i), prefix + k + "[" + i + "].", out);
                    if (out.size() == n) {
                        out.put(prefix + k + "[" + i + "]", "{}");
                    }
                }
            } else if (v != null) {
                out.put(prefix + k, fmt(v));
            }
        });
    }

    /** Compact display of a value: a row by its id, dates as yyyy-MM-dd[ HH:mm:ss], plain decimals. */
    public static String fmt(Object v) {
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Date) {
            String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
            return s.endsWith(" 00:00:00") ? s.substring(0, 10) : s;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).stream().map(FormHost::fmt).collect(Collectors.toList()).toString();
        }
        if (v instanceof Object[]) {
            return fmt(java.util.Arrays.asList((Object[]) v));
        }
        if (v instanceof Map) {
            Map<Object, String> m = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> m.put(k, fmt(x)));
            return m.toString();
        }
        return String.valueOf(v);
    }

    // ---------------------------------------------------------------- operations

    private String kind(String key) {
        String k = meta("operate." + key);
        if (k != null) {
            return k;
        }
        switch (key) {
            case "save":
            case "refresh":
            case "close":
            case "copy":
                return key;
            case "delete":
            case "submit":
            case "unsubmit":
            case "audit":
            case "unaudit":
            case "enable":
            case "disable":
                return "entity";
            default:
                return "donothing";
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        String kind = kind(operateKey);
        String entry = kind.contains(":") ? kind.substring(kind.indexOf(':') + 1) : null;
        kind = kind.split(":")[0];
        AbstractOperate op = "save".equals(kind) ? new Save(operateKey)
                : "entity".equals(kind) ? new AbstractOperate(operateKey) { }
                : "newentry".equals(kind) ? new EntryGridOperate(operateKey)
                : "deleteentry".equals(kind) ? new DeleteEntry(operateKey) : new Donothing(operateKey);
        BeforeDoOperationEventArgs b = new BeforeDoOperationEventArgs(op,
                list ? this.<BillList>getControl(BillList.LIST_KEY).getSelectedRows() : new ListSelectedRowCollection());
        fire(p -> p.beforeDoOperation(b));
        if (b.isCancel()) {
            log(this, "op " + operateKey + " cancelled");
            return null;
        }
        OperationResult r = new OperationResult();
        switch (kind) {
            case "save":
            case "entity":
                r = entityOperation(operateKey, b.getListSelectedData());
                break;
            case "refresh":
                refresh();
                break;
            case "close":
                close();
                break;
            case "new":
                openBill(null, OperationStatus.ADDNEW, null);
                break;
            case "copy":
                if (b.getListSelectedData().isEmpty()) {
                    log(this, "op " + operateKey + ": no row selected");
                } else {
                    openBill(null, OperationStatus.ADDNEW, b.getListSelectedData().get(0).getPrimaryKeyValue());
                }
                break;
            case "newentry":
                model.createNewEntryRow(entry);
                break;
            case "deleteentry":
                model.deleteEntryRow(entry, model.getEntryCurrentRowIndex(entry));
                break;
            default:
        }
        OperationResult res = r;
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(op, operateKey, res)));
        return r;
    }

    private OperationResult entityOperation(String key, ListSelectedRowCollection selected) {
        List<DynamicObject> objs = new ArrayList<>();
        if (list) {
            for (ListSelectedRow s : selected) {
                DynamicObject d = Store.get(entityId, s.getPrimaryKeyValue());
                if (d != null) {
                    objs.add(d);
                }
            }
        } else {
            objs.add(model.getDataEntity());
        }
        OperationResult r = OperationServiceHelper.executeOperate(key, entityId, objs.toArray(new DynamicObject[0]),
                OperateOption.create());
        if (r.isSuccess() && !list) {
            Object id = model.getDataEntity().getPkValue();
            if ((id == null || Objects.equals(Store.key(id), 0L)) && !r.getSuccessPkIds().isEmpty()) {
                model.getDataEntity().set("id", r.getSuccessPkIds().get(0));
            }
            model.setDataChanged(false);
        }
        showResult("op " + key, r);
        if (list) {
            this.<BillList>getControl(BillList.LIST_KEY).refresh();
        }
        return r;
    }

    private void showResult(String what, OperationResult r) {
        if (r.isSuccess()) {
            log(this, what + ": success " + fmt(r.getSuccessPkIds()));
        } else {
            log(this, what + ": failed" + (r.getSuccessPkIds().isEmpty() ? "" : " (done " + fmt(r.getSuccessPkIds()) + ")")
                    + r.getAllErrorOrValidateInfo().stream().map(OperateErrorInfo::getMessage)
                            .collect(Collectors.joining("\n    ", "\n    ", "")));
        }
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    public IDataModel getModel() {
        return model;
    }

    public FormModel getFormModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                if (value == null) {
                    cache.remove(key);
                } else {
                    cache.put(key, value);
                }
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    /** The control of the key: metadata {@code control.<key>=<class>}, else by kind of key. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            String cls = Metadata.control(metaId, key);
            try {
                c = cls != null ? (Control) Class.forName(cls).newInstance()
                        : BillList.LIST_KEY.equals(key) && list || meta("list." + key) != null ? new BillList()
                        : key.startsWith("toolbar") ? new Toolbar()
                        : model.isEntry(key) ? new EntryGrid()
                        : Metadata.refEntity(entityId, model.entryOf(key) == null ? key : model.entryOf(key) + "." + key) != null
                                ? new BasedataEdit() : new Control();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("control " + key + " of " + metaId + ": " + e, e);
            }
            c.setKey(key);
            c.setView(this);
            controls.put(key, c);
        }
        return (T) c;
    }

    @Override
    public <T extends Control> T getFlexControl(String key, int row) {
        return getControl(key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        show(parameter, this);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        dispose();
        if (picked != null && returnData instanceof Collection) {
            picked.accept(returnData);
        }
        if (param.getCloseCallBack() != null && param.getCloseCallBack().getPlugin() != null) {
            param.getCloseCallBack().getPlugin().closedCallBack(
                    new ClosedCallBackEvent(this, param.getCloseCallBack().getActionId(), returnData));
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        log(this, "returns " + fmt(data));
    }

    /**
     * This does nothing, because the host keeps no page to redraw. In the platform, updateView
     * sends the control's current value to the page in the browser.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        state(visible, "visible", value, keys);
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        state(enable, "enable", value, keys);
    }

    private void state(Map<String, Boolean> m, String what, Boolean value, String... keys) {
        List<String> changed = new ArrayList<>();
        for (String k : keys) {
            if (!Objects.equals(m.put(k, value), value)) {
                changed.add(k);
            }
        }
        if (!changed.isEmpty()) {
            log(this, what + " " + value + ": " + String.join(",", changed));
        }
    }

    @Override
    public void showTipNotification(String msg) {
        // The tip, error and success messages below are only added to the log, which the caller
        // reads with takeLog(). In the platform they appear as notifications on the user's page.
        log(this, "tip: " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        log(this, "error: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        log(this, "success: " + msg);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        showResult("result", result);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, ConfirmTypes.Default, listener, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        // Nothing is shown, and the call returns at once. The confirm waits on a stack until
        // answer() takes the newest one and calls its listener's plugin. The detail and the
        // confirm type are ignored here. In the platform, a dialog opens in the browser and the
        // callback comes when the user clicks a button.
        CONFIRMS.push(new Object[] {this, listener, options});
        Map<Integer, String> names = buttonNames == null ? new HashMap<>() : buttonNames;
        log(this, "confirm: " + msg + " [yes=" + names.getOrDefault(MessageBoxResult.Yes.getValue(), "yes") + " | no="
                + names.getOrDefault(options == MessageBoxOptions.OKCancel ? MessageBoxResult.Cancel.getValue()
                        : MessageBoxResult.No.getValue(), "no") + "]");
    }
}
