/*
 * Shows tax organizations in a popup list and returns the primary keys of the selected rows to the
 * parent view. filterOrg builds the allowed ids the same way as MemberOrgPlugin.getAdditionFilter:
 * permitted taxpayer orgs, minus the caller's existorgidList, intersected with
 * queryTaxcMainOrgIdWithPerm. It runs from initialize, afterCreateNewData and beforeBindData, and
 * each run appends another identical condition to the list's filter parameters.
 */
package kd.taxc.ictm.formplugin.settle;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;

import org.apache.commons.lang3.StringUtils;

public class TaxOrgSettleWindowPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String BILLLISTAP = "billlistap";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(BTN_OK);
    }

    @Override
    public void initialize() {
        super.initialize();
        this.filterOrg();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        filterOrg();
    }

    /**
     * Unlike MemberOrgPlugin, this matches the allowed org ids against the list entity's own id
     * field rather than org.id.
     */
    private void filterOrg() {
        BillList billList = (BillList) getView().getControl(BILLLISTAP);
        List<Long> taxjurisdictionList = IctmTaxOrgCommonBusiness.getOrgIdListByIsTaxpayerWithPermAndZcdWithSsxq();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String existorgid = (String) customParams.get("existorgidList");
        if (StringUtils.isNotEmpty(existorgid)) {
            List<Long> existorgidList = SerializationUtils.fromJsonStringToList(existorgid, Long.class);
            taxjurisdictionList.removeAll(existorgidList);
        }
        List<Long> ids = IctmTaxOrgCommonBusiness.queryTaxcMainOrgIdWithPerm(this.getView().getFormShowParameter().getAppId(), "ictm_member_settle", "47156aff000000ac");
        taxjurisdictionList.retainAll(ids);
        QFilter orgIdsFilter = new QFilter("id", "in", taxjurisdictionList);
        billList.getFilterParameter().getQFilters().add(orgIdsFilter);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        filterOrg();
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (BTN_OK.equals(key)) {
            BillList billList = this.getControl(BILLLISTAP);
            ListSelectedRowCollection collection = billList.getSelectedRows();
            // A null selection skips both branches, so the window stays open with no message,
            // while an empty selection shows an error. Otherwise the primary keys of every
            // selected row go to the parent and the view closes.
            if (collection != null && collection.size() == 0) {
                getView().showErrorNotification(ResManager.loadKDString("请选择对应的组织", "TaxOrgSettleWindowPlugin_0", "taxc-ictm", new Object[]{}));
                return;
            }
            if (collection != null) {
                getView().returnDataToParent(collection.getPrimaryKeyValues());
                getView().close();
            }
        }
    }
}
