/*
 * Loads tax-subject master records for orgs by matching orgid against a fixed field list, and
 * picks the record flagged as the registered place. The single-org lookup goes through the list
 * lookup, so both use the same fields and the same empty-input rules.
 */
package kd.taxc.ictm.business.taxmain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 纳税主体主档（tctb_tax_main）业务类
 */
public class IctmTaxMainCommonBusiness {

    private static final String TCTB_TAX_MAIN = "tctb_tax_main";

    private static final String SELECT_FIELDS = "id,orgid,registerplace,taxjurisdiction,taxationsys,taxorg,registeredcurrency,registeredcapital,acctcustomer,acctsupplier";

    /**
     * 获取组织的全部纳税主体主档（一个组织可有多条：注册地、税收管辖地等），组织为空时返回空集合
     *
     * @param orgIds 组织ID
     */
    public static List<DynamicObject> getAllTaxMainByOrgId(List<Long> orgIds) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return new ArrayList<>(0);
        }
        DynamicObject[] taxMains = BusinessDataServiceHelper.load(TCTB_TAX_MAIN, SELECT_FIELDS, new QFilter[]{new QFilter("orgid", "in", orgIds)});
        // The array is wrapped in a new ArrayList because Arrays.asList alone gives a fixed-size
        // list.
        return new ArrayList<>(Arrays.asList(taxMains));
    }

    /**
     * 获取组织注册地的纳税主体主档，不存在时返回null
     *
     * @param orgId 组织ID
     */
    public static DynamicObject getRegisterAreaTaxMainByOrgId(Long orgId) {
        if (orgId == null) {
            return null;
        }
        // If several records of one org carry the registered-place flag, the first in load order
        // wins, and this code does not set that order.
        return getAllTaxMainByOrgId(Arrays.asList(orgId)).stream()
                .filter(p -> p.getBoolean("registerplace"))
                .findFirst()
                .orElse(null);
    }
}
