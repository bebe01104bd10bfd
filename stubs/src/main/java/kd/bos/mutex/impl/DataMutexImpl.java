// Stand-in for the platform's record locks: in-process, keyed by group + entity + data id, held by a user.
package kd.bos.mutex.impl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.host.Store;

public class DataMutexImpl {
    public static final String DEFAULT_GROUP = "default_netctrl";

    private static Map<String, Map<String, String>> locks() {
        return Store.shared("mutex.locks", LinkedHashMap::new);
    }

    private static String key(String dataId, String groupId, String entityKey) {
        return (groupId == null ? DEFAULT_GROUP : groupId) + "|" + entityKey + "|" + dataId;
    }

    /** The lock's holder info ({@code userid}, {@code operationkey}, ...), or null when not locked. */
    public Map<String, String> getLockInfo(String dataId, String groupId, String entityKey) {
        synchronized (DataMutexImpl.class) {
            Map<String, String> l = locks().get(key(dataId, groupId, entityKey));
            return l == null ? null : new HashMap<>(l);
        }
    }

    /** Takes the lock for the current user; false when another user holds it. */
    public boolean require(MutexLockInfo info) {
        synchronized (DataMutexImpl.class) {
            String k = key(info.getDataId(), info.getGroupId(), info.getEntityKey());
            String me = String.valueOf(RequestContext.get().getCurrUserId());
            Map<String, String> l = locks().get(k);
            if (l != null && !me.equals(l.get("userid"))) {
                return false;
            }
            Map<String, String> n = new HashMap<>();
            n.put("userid", me);
            n.put("dataid", info.getDataId());
            n.put("entitykey", info.getEntityKey());
            n.put("operationkey", info.getOperationKey());
            n.put("groupid", info.getGroupId());
            locks().put(k, n);
            return true;
        }
    }

    /** Drops the lock; false when there was none. */
    public boolean release(String dataId, String groupId, String entityKey, String operationKey) {
        synchronized (DataMutexImpl.class) {
            Map<String, String> l = locks().get(key(dataId, groupId, entityKey));
            if (l == null || (operationKey != null && !operationKey.equals(l.get("operationkey")))) {
                return false;
            }
            locks().remove(key(dataId, groupId, entityKey));
            return true;
        }
    }
}
