// Stand-in for the platform's form-side record locking helper (locks in the default network-control group).
package kd.bos.form.operate;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.mutex.impl.DataMutexImpl;
import kd.bos.mutex.impl.MutexLockInfo;

public final class MutexHelper {
    private MutexHelper() {
    }

    /** Takes the lock for the current user; on failure says who holds it in {@code message} and returns false. */
    public static boolean require(IFormView view, MutexLockInfo info, StringBuilder message) {
        DataMutexImpl mutex = new DataMutexImpl();
        if (mutex.require(info)) {
            return true;
        }
        String holder = mutex.getLockInfo(info.getDataId(), info.getGroupId(), info.getEntityKey()).get("userid");
        message.append(ResManager.loadKDString("数据已被用户%s锁定。", "MutexHelper_0", "bos-mutex", holder));
        return false;
    }

    public static boolean release(String entityKey, String operationKey, String dataId) {
        return new DataMutexImpl().release(dataId, DataMutexImpl.DEFAULT_GROUP, entityKey, operationKey);
    }
}
