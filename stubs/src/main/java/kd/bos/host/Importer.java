// Stand-in infrastructure (not a platform API): imports a file through a form's import plugin and its save operation.
package kd.bos.host;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public final class Importer {
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    private Importer() {
    }

    /**
     * The file holds a JSON array of rows, or an object with the rows under the entity id or "entity" and
     * optionally "importtype" (new | override | overridenew; default new) and "keys" (override key fields,
     * default all the import plugin offers) and "batch" (true: all rows in one save, as isForceBatch).
     * A reference field takes an id, a number, {"id"} / {"number"},
     * or a column "field.property" (looked up in the referenced entity). Steps: beforeImportData of the
     * form's bill plugins per row (cancel fails the row), beforeSave of the form's BatchImportPlugin, the
     * rows become data entities (override modes: matched by the keys onto the stored record), then the
     * "save" operation with option variable importtype. Returns one line per row.
     */
    public static String run(String formOrEntityId, String jsonFile) {
        StringBuilder out = new StringBuilder();
        try {
            String entityId = Metadata.entityOf(formOrEntityId);
            Object parsed = JSON.parse(new String(Files.readAllBytes(Paths.get(jsonFile)), StandardCharsets.UTF_8), Feature.OrderedField);
            JSONArray rows;
            String mode = "new";
            JSONArray keysJson = null;
            boolean batchFile = false;
            if (parsed instanceof JSONArray) {
                rows = (JSONArray) parsed;
            } else {
                JSONObject o = (JSONObject) parsed;
                mode = o.containsKey("importtype") ? o.getString("importtype") : mode;
                keysJson = o.getJSONArray("keys");
                batchFile = o.getBooleanValue("batch");
                rows = o.containsKey(entityId) ? o.getJSONArray(entityId) : o.getJSONArray("entity");
            }
            BatchImportPlugin importPlugin = new BatchImportPlugin();
            List<Object> billPlugins = new ArrayList<>();
            for (String cls : Metadata.plugins(formOrEntityId)) {
                Object p = Class.forName(cls).newInstance();
                if (p instanceof BatchImportPlugin) {
                    importPlugin = (BatchImportPlugin) p;
                } else {
                    billPlugins.add(p);
                }
            }
            int n = rows.size();
            String[] outcome = new String[n];
            Set<String> columns = new LinkedHashSet<>();
            List<Integer> live = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                JSONObject row = rows.getJSONObject(i);
                row.forEach((k, v) -> {
                    if (!(v instanceof JSONArray) && !"id".equals(k)) {
                        columns.add(k.contains(".") ? k.substring(0, k.indexOf('.')) : k);
                    }
                });
                BeforeImportDataEventArgs a = new BeforeImportDataEventArgs(row);
                try {
                    for (Object p : billPlugins) {
                        Method m = findMethod(p.getClass(), "beforeImportData");
                        if (m != null && !a.isCancel()) {
                            m.invoke(p, a);
                        }
                    }
                    if (a.isCancel()) {
                        outcome[i] = "failed: " + a.getCancelMessage();
                    } else {
                        live.add(i);
                    }
                } catch (InvocationTargetException e) {
                    outcome[i] = "failed: " + message(e.getCause());
                }
            }
            Field f = BatchImportPlugin.class.getDeclaredField("columns");
            f.setAccessible(true);
            f.set(importPlugin, new ArrayList<>(columns));
            List<ImportBillData> bills = new ArrayList<>();
            for (int i : live) {
                bills.add(new ImportBillData(rows.getJSONObject(i)));
            }
            call(importPlugin, "beforeSave", new Class<?>[]{List.class, ImportLogger.class}, bills, new ImportLogger());
            List<String> offered = new ArrayList<>();
            for (ComboItem c : importPlugin.getOverrideFieldsConfig()) {
                offered.add(c.getValue());
            }
            List<String> keys = new ArrayList<>(offered);
            if (keysJson != null) {
                keys.retainAll(keysJson.toJavaList(String.class));
            }
            List<DynamicObject> objs = new ArrayList<>();
            List<Integer> rowOf = new ArrayList<>();
            for (int i : live) {
                JSONObject row = rows.getJSONObject(i);
                try {
                    DynamicObject obj = new DynamicObject(entityId);
                    fill(obj, row, entityId, "");
                    if (!"new".equals(mode)) {
                        DynamicObject match = findMatch(entityId, obj, keys);
                        if (match != null) {
                            obj = Store.get(entityId, match.getPkValue());
                            fill(obj, row, entityId, "");
                        } else if ("override".equals(mode)) {
                            throw new IllegalArgumentException("no stored record matches the keys " + keys);
                        }
                    }
                    objs.add(obj);
                    rowOf.add(i);
                } catch (RuntimeException e) {
                    outcome[i] = "failed: " + message(e);
                }
            }
            OperateOption option = OperateOption.create();
            option.setVariableValue("importtype", mode);
            boolean batch = batchFile || (Boolean) call(importPlugin, "isForceBatch", new Class<?>[0]);
            List<String> opErrors = new ArrayList<>();
            for (int start = 0; start < objs.size(); start += batch ? objs.size() : 1) {
                int end = batch ? objs.size() : start + 1;
                DynamicObject[] arr = objs.subList(start, end).toArray(new DynamicObject[0]);
                OperationResult r = OperationServiceHelper.executeOperate("save", entityId, arr, option);
                List<List<String>> errs = new ArrayList<>();
                for (int j = 0; j < arr.length; j++) {
                    errs.add(new ArrayList<>());
                }
                for (OperateErrorInfo info : r.getAllErrorOrValidateInfo()) {
                    if (info.getDataEntityIndex() < 0) {
                        opErrors.add(info.getMessage());
                    } else {
                        errs.get(info.getDataEntityIndex()).add(info.getMessage());
                    }
                }
                for (int j = 0; j < arr.length; j++) {
                    int i = rowOf.get(start + j);
                    if (!errs.get(j).isEmpty()) {
                        outcome[i] = "failed: " + String.join("; ", errs.get(j));
                    } else if (r.getSuccessPkIds().contains(arr[j].getPkValue())) {
                        outcome[i] = "saved id=" + arr[j].getPkValue();
                    } else {
                        outcome[i] = "not saved";
                    }
                }
            }
            long saved = Arrays.stream(outcome).filter(s -> s.startsWith("saved")).count();
            out.append(String.format("import %s (importtype=%s, keys=%s): %d rows, %d saved, %d failed%n",
                    entityId, mode, keys, n, saved, n - saved));
            for (int i = 0; i < n; i++) {
                out.append("  row ").append(i + 1).append(": ").append(outcome[i]).append(System.lineSeparator());
            }
            for (String e : opErrors) {
                out.append("  operation error: ").append(e).append(System.lineSeparator());
            }
        } catch (Exception e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            out.append("import failed: ").append(message(t)).append(System.lineSeparator());
        }
        return out.toString();
    }

    private static Method findMethod(Class<?> cls, String name) {
        try {
            return cls.getMethod(name, BeforeImportDataEventArgs.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object call(BatchImportPlugin p, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = BatchImportPlugin.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(p, args);
    }

    private static String message(Throwable t) {
        return t.getMessage() == null ? t.toString() : t.getMessage();
    }

    /** Sets the row's values on obj; entry arrays replace the entry's rows; reference columns are resolved. */
    private static void fill(DynamicObject obj, JSONObject row, String entityId, String prefix) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if ("id".equals(k)) {
                continue;
            }
            if (v instanceof JSONArray) {
                DynamicObjectCollection c = obj.getDynamicObjectCollection(k);
                c.clear();
                for (Object r : (JSONArray) v) {
                    fill(c.addNew(), (JSONObject) r, entityId, k + ".");
                }
                continue;
            }
            int dot = k.indexOf('.');
            String field = dot < 0 ? k : k.substring(0, dot);
            String ref = Metadata.refEntity(entityId, prefix + field);
            if (ref == null && dot >= 0) {
                throw new IllegalArgumentException("column " + k + ": " + field + " is not a reference field");
            }
            obj.set(field, ref == null ? conv(v) : lookup(ref, field, dot < 0 ? null : k.substring(dot + 1), v));
        }
    }

    /** The id of the referenced row given by id (number), by number, or by the given property. */
    private static Object lookup(String ref, String field, String prop, Object v) {
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            prop = o.containsKey("id") ? "id" : "number";
            v = o.get(prop);
        }
        String p = prop == null ? (v instanceof Number ? "id" : "number") : prop;
        for (DynamicObject r : Store.rows(ref)) {
            if (Objects.equals(norm(r.get(p)), norm(v))) {
                return r.getPkValue();
            }
        }
        throw new IllegalArgumentException(String.format("%s: no %s with %s \"%s\"", field, ref, p, v));
    }

    private static DynamicObject findMatch(String entityId, DynamicObject obj, List<String> keys) {
        if (keys.isEmpty()) {
            return null;
        }
        for (DynamicObject r : Store.rows(entityId)) {
            if (keys.stream().allMatch(k -> Objects.equals(norm(r.get(k)), norm(obj.get(k))))) {
                return r;
            }
        }
        return null;
    }

    private static Object conv(Object v) {
        if (v instanceof String && DATE.matcher((String) v).matches()) {
            String s = (String) v;
            try {
                return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        return v;
    }

    /** Comparable form of a value: references by id, dates by time, numbers by value. */
    private static Object norm(Object v) {
        v = conv(v);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        }
        return v == null ? null : v.toString();
    }
}
