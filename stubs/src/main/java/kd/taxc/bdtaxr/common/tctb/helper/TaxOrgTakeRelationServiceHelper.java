// Stand-in for the tax base module's tax-org to accounting-org relation: tctb_org_take_relation rows
// (taxorg, org = accounting org, optional startdate/enddate).
package kd.taxc.bdtaxr.common.tctb.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class TaxOrgTakeRelationServiceHelper {
    public static final String ENTITY = "tctb_org_take_relation";

    /** The accounting orgs related to the tax orgs for some day of the period, in row order. */
    public static List<Long> getOrgTakeRelation(List<Long> taxOrgIds, Date startDate, Date endDate) {
        List<Long> result = new ArrayList<>();
        for (DynamicObject row : Store.rows(ENTITY)) {
            Date from = row.getDate("startdate");
            Date to = row.getDate("enddate");
            if (taxOrgIds.contains(StoreRows.id(row, "taxorg"))
                    && (from == null || endDate == null || !from.after(endDate))
                    && (to == null || startDate == null || !to.before(startDate))) {
                result.add(StoreRows.id(row, "org"));
            }
        }
        return result;
    }
}
