// Stand-in for the tax base module's tax-org data service: bastax_taxorg rows from the store (field org -> bos_org;
// entry entryentity with entry_taxationsys, entry_taxpayer, entry_unifiedsocialcode).
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class TaxcOrgDataServiceHelper {
    public static final String ENTITY = "bastax_taxorg";

    /** Tax orgs whose org has one of the org numbers. */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgNum(List<String> orgNumbers) {
        if (orgNumbers == null) {
            return TaxResult.fail("orgNumbers is null");
        }
        return TaxResult.ok(Store.rows(ENTITY).stream().filter(r -> orgNumbers.contains(orgNumber(r))).collect(Collectors.toList()));
    }

    /** Tax orgs with one of the numbers (the tax org's number, else its org's number). */
    public static TaxResult<DynamicObject[]> queryTaxcOrgByNumber(List<String> numbers) {
        if (numbers == null) {
            return TaxResult.fail("numbers is null");
        }
        return TaxResult.ok(Store.rows(ENTITY).stream().filter(r -> {
            String number = StoreRows.text(r, "number");
            return numbers.contains(number.isEmpty() ? orgNumber(r) : number);
        }).toArray(DynamicObject[]::new));
    }

    /** The tax org of the org; fails when there is none. */
    public static TaxResult<DynamicObject> queryTaxcOrgByOrgId(Long orgId) {
        for (DynamicObject r : Store.rows(ENTITY)) {
            if (orgId != null && orgOf(r) == orgId) {
                return TaxResult.ok(r);
            }
        }
        return TaxResult.fail("no tax org for org " + orgId);
    }

    /** Tax orgs of the orgs registered in the taxation system (null = any system). */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIdsAndTaxationsysId(List<Long> orgIds, Long taxationsysId) {
        return queryTaxcOrgByOrgIdsAndTaxationsysId(orgIds, taxationsysId, false);
    }

    /** The same; onlyValid keeps only tax orgs with status "1". */
    public static TaxResult<List<DynamicObject>> queryTaxcOrgByOrgIdsAndTaxationsysId(List<Long> orgIds, Long taxationsysId, boolean onlyValid) {
        if (orgIds == null) {
            return TaxResult.fail("orgIds is null");
        }
        return TaxResult.ok(Store.rows(ENTITY).stream()
                .filter(r -> orgIds.contains(orgOf(r)) && inTaxationsys(r, taxationsysId)
                        && (!onlyValid || "1".equals(StoreRows.text(r, "status"))))
                .collect(Collectors.toList()));
    }

    /** The org of a tax org row (field org; the row id when org is empty, as tax org ids equal org ids). */
    public static long orgOf(DynamicObject taxOrg) {
        long org = StoreRows.id(taxOrg, "org");
        return org != 0L ? org : StoreRows.id(taxOrg, "id");
    }

    /** Whether the tax org has an entry row of the taxation system; true for a null system. */
    public static boolean inTaxationsys(DynamicObject taxOrg, Long taxationsysId) {
        return taxationsysId == null || taxOrg.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(e -> StoreRows.id(e, "entry_taxationsys") == taxationsysId);
    }

    private static String orgNumber(DynamicObject taxOrg) {
        DynamicObject org = Store.get("bos_org", orgOf(taxOrg));
        return org == null ? "" : StoreRows.text(org, "number");
    }
}
