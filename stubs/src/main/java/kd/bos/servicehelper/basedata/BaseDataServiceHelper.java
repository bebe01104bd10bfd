// Stand-in for the platform's base data service: accounting info of an accounting org, read from the store.
package kd.bos.servicehelper.basedata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Rows;
import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {
    /** Stand-in entity holding each accounting org's base data: fields {@code org}, {@code basecurrency}. */
    public static final String ACCOUNTING_BASE = "bd_accountingbase";

    private BaseDataServiceHelper() {
    }

    /** {"baseCurrencyID": currency id} for the org, or an empty map when the org has no base data. */
    public static Map<String, Long> getBaseAccountingInfo(Long accountOrgId) {
        Map<String, Long> r = new HashMap<>();
        List<DynamicObject> rows = Rows.find(ACCOUNTING_BASE, new QFilter("org", "=", accountOrgId).toArray(), null);
        if (!rows.isEmpty()) {
            r.put("baseCurrencyID", rows.get(0).getLong("basecurrency.id"));
        }
        return r;
    }
}
