/*
 * Serves as the modal organization picker behind RelatedPartyList's "rapidAdd". Its list filter
 * keeps organizations with a registered address and removes any ids passed in "existorgidList".
 * The search box filters by name or number. The OK button returns the selected primary keys to the
 * parent and closes the picker.
 */
package kd.taxc.ictm.formplugin.party;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;

import org.apache.commons.lang3.StringUtils;

public class TaxOrgSettleListPlugin extends AbstractFormPlugin implements SearchEnterListener{


    private static final String BTN_OK = "btnok";
    private static final String BILLLISTAP = "billlistap";

    private static final String AP_SEARCH_AP_KEY = "searchap";

    /**
     * 注册事件监听器
     */
    @Override
    public void registerListener(EventObject e) {
        // The list filter listener is attached here and again in afterCreateNewData.
        addClickListeners(BTN_OK);
        //绑定过滤过滤事件
        BillList billList = this.getView().getControl(BILLLISTAP);
        billList.addSetFilterListener(this::setBillListFilter);
        //查询框注册点击事件
        Search searchAp = getControl(AP_SEARCH_AP_KEY);
        //enter
        searchAp.addEnterListener(this);
        //click
        searchAp.addClickListener(this);
    }

    /**
     * 新建数据后事件
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        BillList billList = this.getView().getControl(BILLLISTAP);
        billList.addSetFilterListener(this::setBillListFilter);
    }

    /**
     * 单击事件
     */
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (BTN_OK.equals(key)) {
            BillList billList = this.getControl(BILLLISTAP);
            ListSelectedRowCollection collection = billList.getSelectedRows();
            // An empty selection shows an error and keeps the picker open; a null selection does
            // nothing.
            if (collection != null && collection.size() == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择对应的组织。", "TaxOrgSettleListPlugin_0", "taxc-ictm", new Object[0]));
                return;
            }
            if (collection != null) {
                // These primary keys are the return data that RelatedPartyList.closedCallBack
                // parses back into Long ids.
                this.getView().returnDataToParent(collection.getPrimaryKeyValues());
                this.getView().close();
            }
        }
    }

    /**
     * 设置过滤条件：只展示已登记管理地址的组织，并排除已存在的组织
     */
    public void setBillListFilter(SetFilterEvent setFilterEvent) {
        BillList billList = this.getView().getControl(BILLLISTAP);
        // Starts from organizations with a registered address and removes the ids of existing
        // parties passed by the caller; for example, [1,2,3] minus [2] leaves the filter id in
        // [1,3].
        List<Long> orgIds = IctmTaxOrgCommonBusiness.queryOrgIdListByIsRegistedAddress();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // 已经存在的组织id
        String existorgid = (String) customParams.get("existorgidList");
        if (StringUtils.isNotEmpty(existorgid)) {
            List<Long> existorgidList = SerializationUtils.fromJsonStringToList(existorgid, Long.class);
            orgIds.removeAll(existorgidList);
        }
        // The same filter is added to the list's filter parameter and to the event as a custom
        // filter.
        QFilter orgIdsFilter = new QFilter("id", QCP.in, orgIds);
        billList.getFilterParameter().getQFilters().add(orgIdsFilter);
        setFilterEvent.addCustomQFilter(orgIdsFilter);
    }

    /**
     * 按名称或编码搜索组织
     */
    @Override
    public void search(SearchEnterEvent evt) {
        String searchText = evt.getText();
        // Matches organizations whose name or number contains the text anywhere; an empty text
        // gives "%%".
        QFilter filter = new QFilter("name", QCP.like, "%" + searchText + "%").or("number", QCP.like, "%" + searchText + "%");
        BillList billList = this.getView().getControl(BILLLISTAP);
        // Only the latest search applies: an earlier search's filter is removed first.
        billList.getFilterParameter().getQFilters().removeIf(f -> "name".equals(f.getProperty()));
        billList.getFilterParameter().getQFilters().add(filter);
        billList.refresh();
    }
}
