// Stand-in for the platform's data model of a form: the data entity, its entries and current rows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    /** A header field, or an entry field at the entry's current row. */
    Object getValue(String key);

    /** An entry field at the row; the row is ignored for a header field. */
    Object getValue(String key, int row);

    /** Sets the value and fires propertyChanged. */
    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    int getEntryRowCount(String entryKey);

    /** Appends a row (a sub-entry row goes under the parent entry's current row) and makes it current. */
    int createNewEntryRow(String entryKey);

    void deleteEntryRow(String entryKey, int row);

    void deleteEntryData(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    boolean isDataChanged();

    void setDataChanged(boolean changed);
}
