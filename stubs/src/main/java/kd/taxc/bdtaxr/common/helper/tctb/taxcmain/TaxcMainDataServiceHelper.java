// Stand-in for the tax base module's tax-main data service: tctb_tax_main rows (orgid -> bos_org) that are the
// org's registered-address main (registerplace true) and not disabled (enable other than "0").
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class TaxcMainDataServiceHelper {
    public static final String ENTITY = "tctb_tax_main";

    /** The registered-address tax mains of the orgs. */
    public static TaxResult<List<DynamicObject>> filterIsRegistedAddress(List<Long> orgIds) {
        if (orgIds == null) {
            return TaxResult.fail("orgIds is null");
        }
        return TaxResult.ok(registered().stream().filter(r -> orgIds.contains(StoreRows.id(r, "orgid"))).collect(Collectors.toList()));
    }

    /** Every registered-address tax main. */
    public static TaxResult<List<DynamicObject>> filterAllIsRegistedAddress() {
        return TaxResult.ok(registered());
    }

    private static List<DynamicObject> registered() {
        return Store.rows(ENTITY).stream()
                .filter(r -> StoreRows.flag(r, "registerplace") && !"0".equals(StoreRows.text(r, "enable")))
                .collect(Collectors.toList());
    }
}
