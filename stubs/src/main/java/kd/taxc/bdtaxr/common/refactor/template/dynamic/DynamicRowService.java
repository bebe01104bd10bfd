// Stand-in for the tax base module's dynamic-row service: the key that identifies a dynamic row by its identity columns.
package kd.taxc.bdtaxr.common.refactor.template.dynamic;

import java.util.Map;
import java.util.StringJoiner;

public class DynamicRowService {

    /**
     * The unique value of a dynamic-row cell: "dynamicItem#column" followed by the values of the identity
     * columns listed in groupKey (comma separated, in that order), so the same row keeps its key when rows move.
     */
    public static String getDynamicUniqueValue(String dynItemCol, Map<String, String> rowData, String groupKey) {
        StringJoiner joiner = new StringJoiner("#");
        joiner.add(dynItemCol);
        if (groupKey != null) {
            for (String col : groupKey.split(",")) {
                if (!col.trim().isEmpty()) {
                    String v = rowData == null ? null : rowData.get(col.trim());
                    joiner.add(v == null ? "" : v);
                }
            }
        }
        return joiner.toString();
    }
}
