// Stand-in infrastructure (not a platform API): the console host; reads commands one a line and prints what a user would see.
package kd.bos.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.BillList;

/**
 * Commands (one a line; blank lines and {@code #} comments ignored; relative files are looked up in the working
 * directory, then next to the command file):
 * <pre>
 * seed &lt;file.json&gt;                      rows into the store: {"entity": [{"id": 1, "field": v, "entry": [{...}]}]}
 * open &lt;formId&gt; [pk] [param=value ...]  a form; "&lt;billFormId&gt;.list" opens its list; param status=ADDNEW|EDIT|VIEW
 * focus &lt;formId&gt;                        work on another open form (default: the last opened one, not counting lists
 *                                       shown inside a container of their form; list commands reach those anyway)
 * set &lt;field&gt; &lt;value&gt;                   value: null, "text", yyyy-MM-dd, true/false, numbers, JSON; an id for a basedata field
 * set &lt;entry&gt;.&lt;field&gt; &lt;row&gt; &lt;value&gt;
 * click &lt;key&gt;                           a button (click listeners) or a toolbar item (item events, then its operation)
 * op &lt;operationKey&gt;
 * select &lt;pk,...&gt; | all | none          list rows (list control "billlistap" of the form, else of its embedded list)
 * select &lt;entry&gt; &lt;row&gt;                  an entry grid / card row
 * hyperlink &lt;field&gt; &lt;pk&gt;
 * f7 &lt;field&gt; [row]                      opens a basedata picker (on a list: a filter-panel picker) and lists its choices;
 *                                       where the field's entity has a list form, that list (select, then return, picks)
 * filter &lt;field&gt; &lt;v1,v2,...|none&gt;       list filter-panel values
 * enter &lt;searchKey&gt; &lt;text&gt;              Enter in a search box
 * node &lt;treeKey&gt; &lt;nodeId&gt;               tree node click
 * answer yes|no                         the open confirm
 * return [json]                         closes the form with return data (a list without json: its selected rows)
 * close
 * import &lt;entity&gt; &lt;file.json&gt;
 * call &lt;class&gt; &lt;method&gt; [json array of arguments]
 * show model | show &lt;entity&gt;
 * </pre>
 */
public class ConsoleHost {
    private final Path base;

    public ConsoleHost(Path base) {
        this.base = base;
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        ConsoleHost host = new ConsoleHost(args.length > 0 ? Paths.get(args[0]).toAbsolutePath().getParent() : Paths.get("."));
        try (BufferedReader in = args.length > 0 ? Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String r = host.exec(line);
                if (!r.isEmpty()) {
                    out.print(r);
                }
            }
        }
    }

    /** Runs one command line; returns the echoed command and what the user sees, or "" for a blank/comment line. */
    public String exec(String line) {
        String cmd = line.trim();
        if (cmd.isEmpty() || cmd.startsWith("#")) {
            return "";
        }
        StringBuilder out = new StringBuilder("> ").append(cmd).append('\n');
        Map<FormHost, Map<String, String>> before = new IdentityHashMap<>();
        FormHost.openViews().forEach(v -> before.put(v, v.snapshot()));
        boolean seed = cmd.startsWith("seed ");
        Map<String, Map<String, String>> store = seed ? null : storeSnapshot();
        List<String> result = new ArrayList<>();
        try {
            run(cmd, result);
        } catch (Throwable t) {
            while ((t instanceof InvocationTargetException || t.getClass() == RuntimeException.class) && t.getCause() != null) {
                t = t.getCause();
            }
            result.add("! " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
        List<String> lines = FormHost.takeLog();
        for (FormHost v : FormHost.openViews()) {
            if (!v.isList()) {
                Map<String, String> old = before.getOrDefault(v, new LinkedHashMap<>());
                Map<String, String> now = v.snapshot();
                now.forEach((k, x) -> {
                    if (!x.equals(old.get(k))) {
                        lines.add("[" + v.metaId() + "] " + k + " = " + x);
                    }
                });
                old.keySet().stream().filter(k -> !now.containsKey(k)).forEach(k -> lines.add("[" + v.metaId() + "] " + k + " cleared"));
            }
        }
        (seed ? new LinkedHashMap<String, Map<String, String>>() : storeSnapshot()).forEach((row, now) -> {
            Map<String, String> old = store.remove(row);
            StringBuilder d = new StringBuilder();
            now.forEach((k, x) -> {
                if (old == null || !x.equals(old.get(k))) {
                    d.append(' ').append(k).append('=').append(x);
                }
            });
            if (old != null) {
                old.keySet().stream().filter(k -> !now.containsKey(k)).forEach(k -> d.append(' ').append(k).append("=null"));
            }
            if (d.length() > 0) {
                lines.add("[store] " + row + (old == null ? " added:" : " changed:") + d);
            }
        });
        if (!seed) {
            store.keySet().forEach(row -> lines.add("[store] " + row + " deleted"));
        }
        lines.addAll(result);
        lines.forEach(l -> out.append("  ").append(l).append('\n'));
        return out.toString();
    }

    /** Every stored row flattened, keyed "entity id". */
    private static Map<String, Map<String, String>> storeSnapshot() {
        Map<String, Map<String, String>> m = new LinkedHashMap<>();
        for (String e : Store.entities()) {
            for (DynamicObject d : Store.rows(e)) {
                Map<String, String> f = new LinkedHashMap<>();
                FormHost.flatten(d, "", f);
                m.put(e + " " + FormHost.fmt(d.getPkValue()), f);
            }
        }
        return m;
    }

    private FormHost view() {
        if (FormHost.focus() == null) {
            throw new IllegalStateException("no form is open");
        }
        return FormHost.focus();
    }

    private void run(String cmd, List<String> out) throws Exception {
        String[] t = cmd.split("\\s+", 2);
        String rest = t.length > 1 ? t[1].trim() : "";
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (t[0]) {
            case "seed":
                seed(rest, out);
                break;
            case "open":
                Object pk = null;
                Map<String, Object> params = new LinkedHashMap<>();
                for (int i = 1; i < a.length; i++) {
                    int eq = a[i].indexOf('=');
                    if (eq < 0) {
                        pk = Long.valueOf(a[i]);
                    } else {
                        String v = a[i].substring(eq + 1);
                        params.put(a[i].substring(0, eq), isDate(v) ? date(v) : "true".equals(v) || "false".equals(v) ? Boolean.valueOf(v) : v);
                    }
                }
                FormHost.open(a[0], pk, params);
                break;
            case "focus":
                List<FormHost> open = FormHost.openViews();
                for (int i = open.size() - 1; i >= 0; i--) {
                    if (open.get(i).metaId().equals(rest)) {
                        FormHost.setFocus(open.get(i));
                        out.add("working on " + rest);
                        return;
                    }
                }
                throw new IllegalArgumentException(rest + " is not open");
            case "set":
                String[] s = rest.split("\\s+", 3);
                FormHost v = view();
                int dot = s[0].indexOf('.');
                if (dot > 0 && s.length == 3 && s[1].matches("\\d+") && v.getFormModel().isEntry(s[0].substring(0, dot))) {
                    String entry = s[0].substring(0, dot);
                    String field = s[0].substring(dot + 1);
                    int row = Integer.parseInt(s[1]);
                    v.getModel().setEntryCurrentRowIndex(entry, row);
                    v.getModel().setValue(field, value(v, entry + "." + field, s[2]), row);
                } else {
                    String[] fv = rest.split("\\s+", 2);
                    v.getModel().setValue(fv[0], value(v, fv[0], fv.length > 1 ? fv[1] : "null"));
                }
                break;
            case "click":
                view().click(rest);
                break;
            case "op":
                view().invokeOperation(rest);
                break;
            case "select":
                if (a.length == 2) {
                    view().selectEntryRow(a[0], Integer.parseInt(a[1]));
                } else {
                    BillList bl = view().listControl();
                    List<Object> pks = new ArrayList<>();
                    if (!"all".equals(rest) && !"none".equals(rest)) {
                        for (String p : rest.split(",")) {
                            pks.add(Long.valueOf(p.trim()));
                        }
                    }
                    bl.select(pks, "all".equals(rest));
                }
                break;
            case "hyperlink":
                view().hyperlink(a[0], Long.valueOf(a[1]));
                break;
            case "f7":
                view().f7(a[0], a.length > 1 ? Integer.parseInt(a[1]) : -1);
                break;
            case "filter":
                BillList fl = view().listControl();
                List<Object> vals = new ArrayList<>();
                if (a.length > 1 && !"none".equals(a[1])) {
                    for (String x : a[1].split(",")) {
                        vals.add(x.matches("-?\\d+") ? (Object) Long.valueOf(x) : x);
                    }
                }
                fl.getControlFilters().setFilter(a[0], vals);
                fl.refresh();
                break;
            case "enter":
                String[] e = rest.split("\\s+", 2);
                view().enter(e[0], e.length > 1 ? e[1] : "");
                break;
            case "node":
                view().nodeClick(a[0], a[1]);
                break;
            case "answer":
                FormHost.answer("yes".equalsIgnoreCase(rest));
                break;
            case "return":
                FormHost r = view();
                Object data = !rest.isEmpty() ? JSON.parse(rest)
                        : r.isList() ? r.<BillList>getControl(BillList.LIST_KEY).getSelectedRows() : null;
                r.returnDataToParent(data);
                r.close();
                break;
            case "close":
                view().close();
                break;
            case "import":
                out.add(Importer.run(a[0], file(a[1]).toString()));
                break;
            case "call":
                String[] c = rest.split("\\s+", 3);
                List<Object> after = new ArrayList<>();
                out.add("result: " + json(call(c[0], c[1], c.length > 2 ? JSON.parseArray(c[2]) : new JSONArray(), after)));
                if (!after.isEmpty()) {
                    out.add("arguments after the call: " + json(after));
                }
                break;
            case "show":
                show(rest, out);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + t[0]);
        }
    }

    private Path file(String name) {
        Path p = Paths.get(name);
        return Files.exists(p) || base == null ? p : base.resolve(name);
    }

    private void seed(String name, List<String> out) throws IOException {
        JSONObject root = JSON.parseObject(new String(Files.readAllBytes(file(name)), StandardCharsets.UTF_8), Feature.OrderedField);
        for (String entity : root.keySet()) {
            JSONArray rows = root.getJSONArray(entity);
            for (Object o : rows) {
                DynamicObject d = new DynamicObject(entity);
                fill(d, (JSONObject) o);
                Store.save(d);
            }
            out.add("seeded " + entity + ": " + rows.size() + " rows");
        }
    }

    private static void fill(DynamicObject d, JSONObject j) {
        j.forEach((k, v) -> {
            if (v instanceof JSONArray && !((JSONArray) v).isEmpty()
                    && ((JSONArray) v).stream().allMatch(x -> x instanceof JSONObject)) {
                DynamicObjectCollection c = d.getDynamicObjectCollection(k);
                for (Object r : (JSONArray) v) {
                    fill(c.addNew(), (JSONObject) r);
                }
            } else if (v instanceof String && isDate((String) v)) {
                d.set(k, date((String) v));
            } else {
                d.set(k, v instanceof Integer ? Long.valueOf((Integer) v) : v);
            }
        });
    }

    private static boolean isDate(String s) {
        return s.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    }

    private static java.util.Date date(String s) {
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }

    /** A console value for a field ("entry.field" for an entry field); metadata type.<field> decides when set. */
    private static Object value(FormHost v, String path, String s) {
        String field = path.substring(path.indexOf('.') + 1);
        String type = v.meta("type." + field);
        if ("null".equals(s)) {
            return null;
        }
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            return JSON.parseObject(s, String.class);
        }
        if (type != null) {
            switch (type) {
                case "date":
                    return date(s);
                case "decimal":
                    return new BigDecimal(s);
                case "long":
                    return Long.valueOf(s);
                case "int":
                    return Integer.valueOf(s);
                case "boolean":
                    return Boolean.valueOf(s);
                default:
                    return s;
            }
        }
        if (isDate(s)) {
            return date(s);
        }
        if (s.matches("-?\\d+")) {
            return Long.valueOf(s);
        }
        if (s.matches("-?\\d*\\.\\d+")) {
            return new BigDecimal(s);
        }
        if ("true".equals(s) || "false".equals(s)) {
            return Boolean.valueOf(s);
        }
        if (s.startsWith("[") || s.startsWith("{")) {
            return JSON.parse(s);
        }
        return s;
    }

    /** Calls a public method (static, or on a new instance); arguments converted to the parameter types by fastjson. */
    public static Object call(String cls, String method, JSONArray args) throws Exception {
        return call(cls, method, args, null);
    }

    /**
     * As {@link #call(String, String, JSONArray)}; an object an argument refers to twice ("$ref") stays one object, and
     * after a void method {@code argsOut} (if given) gets the arguments as the method left them.
     */
    public static Object call(String cls, String method, JSONArray args, List<Object> argsOut) throws Exception {
        Class<?> c = Class.forName(cls);
        Exception last = null;
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(method) || m.getParameterCount() != args.size()) {
                continue;
            }
            Object[] a = new Object[args.size()];
            try {
                for (int i = 0; i < a.length; i++) {
                    String text = JSON.toJSONString(args.get(i));
                    a[i] = args.get(i) == null ? null
                            : text.contains("\"$ref\"") ? JSON.parseObject(text, m.getGenericParameterTypes()[i])
                            : TypeUtils.cast(args.get(i), m.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
                }
            } catch (RuntimeException e) {
                last = e;
                continue;
            }
            Object target = Modifier.isStatic(m.getModifiers()) ? null : c.newInstance();
            Object r = m.invoke(target, a);
            if (argsOut != null && m.getReturnType() == void.class) {
                argsOut.addAll(java.util.Arrays.asList(a));
            }
            return r;
        }
        throw last != null ? last : new NoSuchMethodException(cls + "." + method + " with " + args.size() + " arguments");
    }

    private static final SerializeConfig JSON_CONFIG = new SerializeConfig();

    static {
        JSON_CONFIG.put(DynamicObject.class, (serializer, object, fieldName, fieldType, features) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            ((DynamicObject) object).values().forEach((k, x) -> m.put(k, x instanceof DynamicObject ? ((DynamicObject) x).getPkValue() : x));
            serializer.write(m);
        });
    }

    /** Compact JSON of a result (rows as their values, references as ids). */
    public static String json(Object o) {
        return JSON.toJSONString(o, JSON_CONFIG, SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    private void show(String what, List<String> out) {
        if ("model".equals(what)) {
            FormHost v = view();
            out.add("[" + v.metaId() + "] " + v.getEntityId() + " " + v.getFormShowParameter().getStatus());
            v.snapshot().forEach((k, x) -> out.add("  " + k + " = " + x));
            return;
        }
        List<DynamicObject> rows = Store.rows(what);
        out.add(what + ": " + rows.size() + " rows");
        for (DynamicObject d : rows) {
            Map<String, String> m = new LinkedHashMap<>();
            FormHost.flatten(d, "", m);
            StringBuilder b = new StringBuilder(" ");
            m.forEach((k, x) -> b.append(' ').append(k).append('=').append(x));
            out.add(b.toString());
        }
    }
}
