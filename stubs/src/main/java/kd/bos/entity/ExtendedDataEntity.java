// Stand-in for the platform's wrapper of one data entity handed to operation validators.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;
    private final int dataEntityIndex;

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** Position of the entity in the array passed to the operation. */
    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
    }
}
