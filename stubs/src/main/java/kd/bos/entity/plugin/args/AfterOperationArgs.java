// Stand-in for the platform's "after operation transaction" event argument.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterOperationArgs {
    private final String operationKey;
    private final DynamicObject[] dataEntities;

    public AfterOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    /** The data entities the operation wrote (those without validation errors). */
    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
