// Stand-in for the tax base module's permission data service: the orgs of an org view that a user may reach.
package kd.taxc.bdtaxr.common.helper.bos.perm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.permission.api.HasPermOrgResult;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.StoreRows;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;

public class PermDataServiceHelper {

    /**
     * Org ids of the view's structure (bos_org_structure rows whose view is viewNumber, e.g. "40" for tax)
     * on which the user holds any grant, in structure order.
     */
    public static TaxResult<List<Long>> getUserHasPermOrgs(long userId, String viewNumber) {
        HasPermOrgResult perm = PermissionUtils.getAllPermOrgsByUserId(null, null, null, userId);
        List<Long> result = new ArrayList<>();
        for (DynamicObject row : Store.rows("bos_org_structure")) {
            long org = StoreRows.id(row, "org");
            if (org != 0L && StoreRows.text(row, "view").equals(viewNumber) && PermissionUtils.isPermitted(perm, org)
                    && !result.contains(org)) {
                result.add(org);
            }
        }
        return TaxResult.ok(result);
    }
}
