// Stand-in for the tax base module's metadata helper: the fields of an entity, and tinting a list cell.
package kd.taxc.bdtaxr.common.util.metadata;

import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.list.BillList;

public class MetadataUtil {

    /** The entity's field names, comma separated. */
    public static String getAllFieldString(String entity) {
        return EntityMetadataCache.getDataEntityType(entity).getProperties().stream()
                .map(p -> p.getName()).collect(Collectors.joining(","));
    }

    /** Sets the back colour of one cell of the list (row by its row key). */
    public static void setCellColor(BillList billList, int rowKey, String fieldKey, String color) {
        billList.setCellBackColor(rowKey, fieldKey, color);
    }
}
