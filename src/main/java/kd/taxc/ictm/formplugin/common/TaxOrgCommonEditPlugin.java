/*
 * Restricts and defaults the org field on a bill. Both the picker filter added in beforeF7Select
 * and the default set in afterCreateNewData come from the same permitted taxpayer org list. That
 * list is queried afresh on each event.
 */
package kd.taxc.ictm.formplugin.common;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;

/**
 * 税务组织公共编辑插件：组织只能选择当前用户有权限的纳税主体，新增时带出默认组织
 */
public class TaxOrgCommonEditPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    protected static final String FIELD_ORG_SIGN = "org";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit org = this.getControl(FIELD_ORG_SIGN);
        // Forms without an org control get no picker filter.
        if (org != null) {
            org.addBeforeF7SelectListener(this);
        }
    }

    /**
     * 新增时默认组织：当前组织有权限时取当前组织，否则取有权限组织中的第一个，无权限组织时不赋值
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcMainOrgIdByIsTaxpayerWithPerm();
        if (orgIds.isEmpty()) {
            return;
        }
        long currentOrgId = RequestContext.get().getOrgId();
        // If the permitted orgs are [101, 102] and the current org is 102, the default is 102. If
        // the current org is 5, the default is 101.
        this.getModel().setValue(FIELD_ORG_SIGN, orgIds.contains(currentOrgId) ? currentOrgId : orgIds.get(0));
    }

    /**
     * 组织下拉只展示当前用户有权限的纳税主体
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        if (FIELD_ORG_SIGN.equals(evt.getProperty().getName())) {
            List<Long> orgIds = IctmTaxOrgCommonBusiness.getTaxcMainOrgIdByIsTaxpayerWithPerm();
            // The filter is appended to the event's custom filters, next to any already there.
            evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
        }
    }
}
