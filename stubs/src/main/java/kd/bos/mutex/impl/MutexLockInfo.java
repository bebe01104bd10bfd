// Stand-in for the platform's record lock request.
package kd.bos.mutex.impl;

public class MutexLockInfo {
    private final String dataId;
    private final String groupId;
    private final String entityKey;
    private final String operationKey;

    /** groupId null = the default network-control group; the third and last values are not used here. */
    public MutexLockInfo(String dataId, String groupId, String unused, String entityKey, String operationKey,
            Boolean strict, String unused2) {
        this.dataId = dataId;
        this.groupId = groupId == null ? DataMutexImpl.DEFAULT_GROUP : groupId;
        this.entityKey = entityKey;
        this.operationKey = operationKey;
    }

    public String getDataId() {
        return dataId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
