/*
 * Checks whether a user holds a permission item on an entity for one org. It asks the shared
 * tax-cloud helper for all org ids the user is permitted on under the ictm app, then tests whether
 * the org is among them.
 */
package kd.taxc.ictm.business.permission;

import java.util.List;

import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;

/**
 * 权限业务类
 */
public class PermissionBusiness {

    /**
     * 用户在组织上是否拥有实体的指定权限项
     *
     * @param userId       用户ID
     * @param orgId        组织ID
     * @param entityNumber 实体标识
     * @param permItemId   权限项ID
     */
    public static Boolean checkPermission(long userId, long orgId, String entityNumber, String permItemId) {
        TaxResult<List<Long>> result = TaxcCombineDataServiceHelper.queryTaxcOrgIdWithPerm(userId, "ictm", entityNumber, permItemId, null);
        // A failed call or null data counts as no permission instead of throwing.
        return result.isSuccess() && result.getData() != null && result.getData().contains(orgId);
    }
}
