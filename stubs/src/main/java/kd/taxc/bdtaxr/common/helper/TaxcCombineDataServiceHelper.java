// Stand-in for the tax base module's combined tax-org queries with the user's permissions.
// Taxpayer tax orgs are bastax_taxorg rows with istaxpayer "1" and a status other than "0"; their org is field org.
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.permission.api.HasPermOrgResult;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bos.perm.PermDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;

public class TaxcCombineDataServiceHelper {

    /** Org ids of the org function's view that the user may reach; onlyEnable drops orgs whose bos_org enable is "0". */
    public static TaxResult<List<Long>> queryOrgIdByViewWithPerm(long userId, String orgFuncNumber, boolean onlyEnable) {
        List<Long> orgs = PermDataServiceHelper.getUserHasPermOrgs(userId, orgFuncNumber).getData();
        if (onlyEnable) {
            orgs.removeIf(org -> {
                DynamicObject row = Store.get("bos_org", org);
                return row != null && "0".equals(StoreRows.text(row, "enable"));
            });
        }
        return TaxResult.ok(orgs);
    }

    /** Org ids of the taxpayer tax orgs the user may reach. */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdByIsTaxpayerWithPerm(long userId) {
        return TaxResult.ok(taxpayers(userId, null, null, false));
    }

    /** The same, only tax orgs registered in the taxation system. */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdByIsTaxpayerWithPerm(long userId, Long taxationsysId) {
        return TaxResult.ok(taxpayers(userId, taxationsysId, null, false));
    }

    /** The given org ids that are taxpayer tax orgs the user may reach. */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdByOrgIdAndIsTaxpayerWithPerm(long userId, List<Long> orgIds) {
        if (orgIds == null) {
            return TaxResult.fail("orgIds is null");
        }
        return TaxResult.ok(taxpayers(userId, null, orgIds, false));
    }

    /** Tax-org ids (bastax_taxorg ids) of the taxpayer tax orgs the user may reach. */
    public static TaxResult<List<Long>> queryTaxcOrgIdsByIsTaxpayerWithPerm(long userId) {
        return TaxResult.ok(taxpayers(userId, null, null, true));
    }

    /** Tax-org ids of the tax orgs (within orgScope when given) where the user holds the permission item on the entity. */
    public static TaxResult<List<Long>> queryTaxcOrgIdWithPerm(long userId, String appId, String entity, String permItemId,
                                                                 List<Long> orgScope) {
        HasPermOrgResult perm = PermissionUtils.getAllPermOrgsByUserId(appId, entity, permItemId, userId);
        List<Long> result = new ArrayList<>();
        for (DynamicObject row : Store.rows(TaxcOrgDataServiceHelper.ENTITY)) {
            long org = TaxcOrgDataServiceHelper.orgOf(row);
            if (!"0".equals(StoreRows.text(row, "status")) && PermissionUtils.isPermitted(perm, org)
                    && (orgScope == null || orgScope.contains(org))) {
                result.add(row.getLong("id"));
            }
        }
        return TaxResult.ok(result);
    }

    private static List<Long> taxpayers(long userId, Long taxationsysId, List<Long> orgIds, boolean taxOrgIds) {
        HasPermOrgResult perm = PermissionUtils.getAllPermOrgsByUserId(null, null, null, userId);
        List<Long> result = new ArrayList<>();
        for (DynamicObject row : Store.rows(TaxcOrgDataServiceHelper.ENTITY)) {
            long org = TaxcOrgDataServiceHelper.orgOf(row);
            if (StoreRows.flag(row, "istaxpayer") && !"0".equals(StoreRows.text(row, "status"))
                    && PermissionUtils.isPermitted(perm, org) && (orgIds == null || orgIds.contains(org))
                    && TaxcOrgDataServiceHelper.inTaxationsys(row, taxationsysId)) {
                Long id = taxOrgIds ? row.getLong("id") : org;
                if (!result.contains(id)) {
                    result.add(id);
                }
            }
        }
        return result;
    }
}
