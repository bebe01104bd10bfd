// Stand-in for the tax base module's user data service: user names from bos_user rows.
package kd.taxc.bdtaxr.common.helper.bos.user;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class UserDataServiceHelper {

    /** The user's name; fails for an unknown user. */
    public static TaxResult<String> queryUserNameByIds(Long userId) {
        DynamicObject user = userId == null ? null : Store.get("bos_user", userId);
        return user == null ? TaxResult.fail("no user " + userId) : TaxResult.ok(user.getString("name"));
    }
}
