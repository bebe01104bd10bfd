// Stand-in for the tax base module's custom-datasource reader: business rows of a datasource's entity for one org and period.
package kd.taxc.bdtaxr.business.customsource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * A datasource is a {@code tctb_custom_datasource} row: {@code entityname} (the business entity), {@code subname}
 * (its entry, optional), {@code orgfield} (default "org"), {@code datefield} (period field; blank = no period filter)
 * and {@code entryentity} rows (id = field id, {@code fieldsubname} = entity or entry, {@code fieldname}).
 * Conditions (conditionJson, advancedConfJson) are JSON arrays of {"field","op","value"} on the business entity.
 */
public class CustomSourceFactory {

    private static final CustomSourceFactory INSTANCE = new CustomSourceFactory();

    public static CustomSourceFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Rows of the datasource's entity for the org with the date field in [startDate, endDate] (yyyy-MM-dd) that meet
     * both condition lists; column "k_&lt;fieldId&gt;" holds each selected field (a basedata field gives its id).
     * Unknown datasource or no known field: null.
     */
    public DataSet queryBizDataRetDoc(Long orgId, String startDate, String endDate, Long dataSourceId, List<Long> fieldIds,
                                     String conditionJson, String advancedConfJson) {
        DynamicObject datasource = dataSourceId == null ? null : Store.get("tctb_custom_datasource", dataSourceId);
        if (datasource == null) {
            return null;
        }
        String entity = datasource.getString("entityname");
        String subName = datasource.getString("subname");
        StringJoiner select = new StringJoiner(",");
        for (Long fieldId : fieldIds) {
            for (DynamicObject field : datasource.getDynamicObjectCollection("entryentity")) {
                if (field.getLong("id") != fieldId) {
                    continue;
                }
                boolean inEntry = isNotBlank(subName) && !subName.equals(entity) && subName.equals(field.getString("fieldsubname"));
                String path = inEntry ? subName + "." + field.getString("fieldname") : field.getString("fieldname");
                select.add(refPath(entity, path) + " as k_" + fieldId);
            }
        }
        if (select.length() == 0) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>();
        String orgField = isNotBlank(datasource.getString("orgfield")) ? datasource.getString("orgfield") : "org";
        filters.add(new QFilter(refPath(entity, orgField), "=", orgId));
        String dateField = datasource.getString("datefield");
        if (isNotBlank(dateField)) {
            filters.add(new QFilter(dateField, ">=", parse(startDate)));
            filters.add(new QFilter(dateField, "<=", parse(endDate)));
        }
        addConditions(filters, conditionJson);
        addConditions(filters, advancedConfJson);
        return QueryServiceHelper.queryDataSet(getClass().getName(), entity, select.toString(), filters.toArray(new QFilter[0]), null);
    }

    private static String refPath(String entity, String path) {
        return Metadata.refEntity(entity, path) != null ? path + ".id" : path;
    }

    private static void addConditions(List<QFilter> filters, String json) {
        if (!isNotBlank(json) || !json.trim().startsWith("[")) {
            return;
        }
        JSONArray conditions = JSON.parseArray(json);
        for (int i = 0; i < conditions.size(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            filters.add(new QFilter(condition.getString("field"), condition.getString("op"), condition.get("value")));
        }
    }

    private static java.util.Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("bad period date: " + date, e);
        }
    }

    private static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
