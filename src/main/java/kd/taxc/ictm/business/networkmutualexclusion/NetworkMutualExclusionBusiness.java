/*
 * Wraps the platform data mutex so a form can check, take and release a "modify" lock on one
 * record of an entity. checkLock reads the holder from the "default_netctrl" group and, when
 * another user holds the lock, shows a tip naming that user. requireLock takes the lock through
 * MutexHelper, and releaseLock frees it only when the current user holds it. Each method returns
 * false at once for an empty dataId. No state is kept between calls; the lock lives in the mutex
 * service.
 */
package kd.taxc.ictm.business.networkmutualexclusion;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mutex.impl.DataMutexImpl;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bos.user.UserDataServiceHelper;

public class NetworkMutualExclusionBusiness {
    /**
     * Key in the lock-info map that holds the holder's user id, compared as a string with the
     * current user id.
     */
    private static final String USER_ID = "userid";

    /**
     * 检查锁
     *
     * @param dataId     唯一id
     * @param entityName 锁实体
     * @return 存在锁
     */
    public static boolean checkLock(String dataId, String entityName, IFormView formView) {
        boolean checkSuccess = false;
        if (StringUtils.isEmpty(dataId)) {
            return checkSuccess;
        }
        DataMutexImpl dataMutex = new DataMutexImpl();
        //检查锁信息
        Map<String, String> lockInfo = dataMutex.getLockInfo(dataId, "default_netctrl", entityName);
        // A null map means no lock exists for this record and entity, so the result is false.
        if (lockInfo != null) {
            // 当前用户自己持有的锁不算冲突
            if (lockInfo.get(USER_ID).equals(String.valueOf(RequestContext.get().getCurrUserId()))) {
                return false;
            }
            String userName = "";
            // The holder's id is parsed to a long to look up a display name; if the lookup fails,
            // the message uses an empty name.
            TaxResult<String> result = UserDataServiceHelper.queryUserNameByIds(Long.valueOf(lockInfo.get(USER_ID)));
            if (result != null && result.isSuccess()) {
                userName = result.getData();
            }
            // Shows the conflict in the view and returns true so the caller can stop the edit.
            formView.showTipNotification(String.format(ResManager.loadKDString("%s正在编辑该记录，请稍后再试或联系系统管理员。",
                    "NetworkMutualExclusionBusiness_0", "taxc-ictm-business", new Object[0]), userName));
            return true;
        }
        return checkSuccess;
    }

    public static boolean requireLock(IFormView formView, String dataId, String entityName) {
        boolean requireSuccess = false;
        if (StringUtils.isEmpty(dataId)) {
            return requireSuccess;
        }
        // The lock is keyed by dataId, entityName and operation "modify"; releaseLock passes the
        // same three values, so they must match.
        MutexLockInfo mutexLockInfo = new MutexLockInfo(dataId, null, null, entityName, "modify", Boolean.FALSE, null);
        return MutexHelper.require(formView, mutexLockInfo, new StringBuilder());
    }

    public static boolean releaseLock(String dataId, String entityName) {
        boolean releaseSuccess = false;

        if (StringUtils.isEmpty(dataId)) {
            return releaseSuccess;
        }
        DataMutexImpl dataMutex = new DataMutexImpl();
        //检查锁信息，仅释放当前用户持有的锁
        Map<String, String> lockInfo = dataMutex.getLockInfo(dataId, "default_netctrl", entityName);
        // The holder is checked first, so a user never frees a lock that another user holds.
        if (lockInfo != null && lockInfo.get(USER_ID).equals(String.valueOf(RequestContext.get().getCurrUserId()))) {
            return MutexHelper.release(entityName, "modify", dataId);
        }

        return releaseSuccess;
    }
}
