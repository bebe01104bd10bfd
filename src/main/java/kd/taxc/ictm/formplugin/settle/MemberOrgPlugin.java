/*
 * Lets the user pick member organizations from an organization tree and a bill list, then returns
 * the chosen org ids to the parent view. Clicking a tree node narrows the list to that branch. The
 * list's own filter hook intersects every query with getAdditionFilter, which keeps only permitted
 * taxpayer orgs and drops those the caller listed in existorgidList. The list rows the user ticks
 * are mirrored into the selected-items panel and cached as a JSON array under the "ids" page-cache
 * key. Paging or clearing the selection empties both the panel and the cache. On save, the cached
 * ids are read as bos_org_structure ids and turned into the org ids they point at, so save only
 * sees the latest selection.
 */
package kd.taxc.ictm.formplugin.settle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ValueTextItem;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.F7SelectedList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.tree.SearchUtil;
import kd.taxc.bdtaxr.common.util.tree.TreeUtils;
import kd.taxc.ictm.business.taxorg.IctmTaxOrgCommonBusiness;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own tree-click and list-row-click listener, both registered in registerListener;
 * setFilter is attached to the list separately in initialize.
 */
public class MemberOrgPlugin extends AbstractFormPlugin implements TreeNodeClickListener, ListRowClickListener, IListPlugin {
    /**
     * 组织树
     */
    private static final String TREE_ORG = "treeviewap";
    /**
     * 当前点击节点
     */
    private static final String CURRENT_NODE = "CURRENT_NODE";
    /**
     * 组织name
     */
    private static final String ORG_NAME = "ORG_NAME";
    /**
     * 根节点
     */
    private static final String ROOT_ID = "-1";
    /**
     * 成员企业列表
     */
    private static final String F7_SELECTED = "f7selectedlistap";
    /**
     * 清单
     */
    private static final String BILL_LIST = "billlistap";
    /**
     * 保存按钮
     */
    private static final String SAVE = "save";
    /**
     * 选中的组织id key
     */
    private static final String ORG_CACHE_KEY = "ids";

    /**
     * 初始化的时候需要对过滤方案进行设置。
     */
    @Override
    public void initialize() {
        // Attaching the filter hook here means every query the list builds passes through
        // setFilter and is limited by getAdditionFilter.
        BillList billList = (BillList) this.getControl(BILL_LIST);
        billList.addSetFilterListener(this::setFilter);
    }

    @Override
    public void registerListener(EventObject e) {
        // On Enter, non-empty text is lowercased and trimmed before SearchUtil looks it up in the
        // org tree, so whitespace-only input still reaches the search as an empty string. Empty
        // input instead clears the cached "_resultlist" and shows a prompt.
        Search search = this.getControl("entitysearchap");
        //定义后续使用的参数，view
        IFormView view = this.getView();
        //pageCache
        IPageCache pageCache = this.getPageCache();
        //获取树节点
        TreeView treeView = this.getControl(TREE_ORG);
        //往search控件添加点击事件，当按下回车键，触发以下事件
        search.addEnterListener(event -> {
            //当获取的输入值不为空时
            if (StringUtils.isNotEmpty(event.getText())) {
                //查找当前搜索输入项的树节点
                SearchUtil.searchMember(event.getText().toLowerCase().trim(), false, view, pageCache, treeView, TREE_ORG);
            } else {
                //否则，清空搜索结果缓存
                this.getPageCache().put("_resultlist", null);
                //且提示输入编码或名称
                getView().showTipNotification(ResManager.loadKDString("请输入编码或名称后按回车键。", "MemberOrgPlugin_0", "taxc-ictm", new Object[]{}));
            }
        });
        // Tree clicks go to treeNodeClick and button clicks go to click. Of the four registered
        // buttons, only save has a branch in click.
        TreeView tree = ((TreeView) this.getView().getControl(TREE_ORG));
        tree.addTreeNodeClickListener(this);
        this.addClickListeners(new String[]{"searchbefore", "searchnext", "concel", "save"});
        // Row click and select-all rebuild the selection from the list. Paging and clear-selection
        // both go to clearSelectionListener, which empties it, so a selection does not survive a
        // page change.
        BillList billList = (BillList) this.getView().getControl(BILL_LIST);
        billList.addListRowClickListener(this);

        //单击了清单表头的选择按钮
        billList.addListRowSelectAllListeners(this::listRowSelectAllListeners);
        //单击按钮，选中了一个新的页码或更改了每页显示的条目数
        billList.addPagerClickListener(this::clearSelectionListener);
        //注册事件，单击按钮清空所有已选项
        billList.addClearSelectionListener(this::clearSelectionListener);
    }

    /**
     * 单击了清单表头的选择按钮
     */
    private void listRowSelectAllListeners(EventObject e) {
        BillList billList = (BillList) getView().getControl(BILL_LIST);
        //获取所选行信息
        ListSelectedRowCollection listSelectedRowCollection = billList.getSelectedRows();
        //f7
        F7SelectedList f7selectedlistap = getView().getControl(F7_SELECTED);
        // If the structure query yields no usable names, the method returns before the cache or
        // the panel change, and the previous selection stays in place.
        Map<String, String> orgNameMap = getOrgNameMap();
        if (MapUtils.isEmpty(orgNameMap)) {
            return;
        }
        List<ValueTextItem> valueTextItems = new ArrayList<>();
        List<Long> ids = new ArrayList<>(8);
        for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
            // Each item's value is the row's primary key. Its text is the org name mapped to that
            // key, falling back to the row's own name; e.g. key 101 with a map entry 101→Head
            // Office shows Head Office.
            ValueTextItem valueTextItem = new ValueTextItem(String.valueOf(listSelectedRow.getPrimaryKeyValue()), orgNameMap.getOrDefault(String.valueOf(listSelectedRow.getPrimaryKeyValue()), listSelectedRow.getName()));
            valueTextItems.add(valueTextItem);
            // The key is parsed as a long, so a non-numeric key throws NumberFormatException
            // before the cache is written.
            ids.add(Long.parseLong(String.valueOf(listSelectedRow.getPrimaryKeyValue())));
        }
        // The selected rows replace both the cached ids and the items shown.
        getPageCache().put(ORG_CACHE_KEY, SerializationUtils.toJsonString(ids));
        f7selectedlistap.removeAllItems();
        f7selectedlistap.addItems(valueTextItems);
    }

    /**
     * 单击按钮，选中了一个新的页码或更改了每页显示的条目数
     */
    private void clearSelectionListener(EventObject e) {
        // The panel is null-checked before clearing. The cache then gets an empty JSON list, which
        // click treats as no selection and rejects with an error.
        F7SelectedList f7selectedlistap = getView().getControl(F7_SELECTED);
        if (f7selectedlistap != null) {
            f7selectedlistap.removeAllItems();
        }
        getPageCache().put(ORG_CACHE_KEY, SerializationUtils.toJsonString(new ArrayList<>(8)));
    }

    /**
     * 单击bill列表
     */
    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // The rows come from the event rather than being read back through
        // billList.getSelectedRows().
        ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();
        Map<String, String> orgNameMap = getOrgNameMap();
        if (MapUtils.isEmpty(orgNameMap)) {
            return;
        }
        F7SelectedList f7selectedlistap = getView().getControl(F7_SELECTED);
        List<ValueTextItem> valueTextItems = new ArrayList<>();
        List<Long> ids = new ArrayList<>(8);
        // This follows the same rules as select-all: the event holds every selected row, and
        // they replace both the cached ids and the items shown.
        for (ListSelectedRow listSelectedRow : listSelectedRowCollection) {
            ValueTextItem valueTextItem = new ValueTextItem(String.valueOf(listSelectedRow.getPrimaryKeyValue()), orgNameMap.getOrDefault(String.valueOf(listSelectedRow.getPrimaryKeyValue()), listSelectedRow.getName()));
            valueTextItems.add(valueTextItem);
            ids.add(Long.parseLong(String.valueOf(listSelectedRow.getPrimaryKeyValue())));
        }
        getPageCache().put(ORG_CACHE_KEY, SerializationUtils.toJsonString(ids));
        f7selectedlistap.removeAllItems();
        f7selectedlistap.addItems(valueTextItems);

    }

    /**
     * 获取组织id和名字的map
     */
    private Map<String, String> getOrgNameMap() {
        // Queries every bos_org_structure row with no filter, on each row click, and maps
        // structure id to the linked org's name. Rows missing either value are skipped. An empty
        // result gives an empty map, which makes both selection handlers return early.
        DynamicObjectCollection dys = QueryServiceHelper.query("bos_org_structure", "id,org,org.id,org.name as orgname", new QFilter[]{});
        if (CollectionUtils.isEmpty(dys)) {
            return new HashMap<>(8);
        }
        Map<String, String> orgNameMap = new HashMap<>(8);
        for (DynamicObject dy : dys) {
            String id = dy.getString("id");
            String orgname = dy.getString("orgname");
            if(StringUtils.isEmpty(id) || StringUtils.isEmpty(orgname)) {
                continue;
            }
            orgNameMap.put(id,orgname);
        }
        return orgNameMap;
    }


    /**
     * Builds the org tree, sets the optional title from the caller's custom params and applies the
     * base filter to the list. An empty org list returns before any of this, leaving the title and
     * the initial filter unset.
     */
    @Override
    public void createNewData(BizDataEventArgs e) {
        //获取组织
        DynamicObjectCollection collection = TreeUtils.getOrgLists();
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        List<TreeNode> orgNodeList = new ArrayList<>(128);
        // Rows are sorted by id as strings, so "10" comes before "9". Each node keeps its parentid
        // so TreeUtils.build can nest it, and carries the status as its type.
        List<DynamicObject> sortedOrgs = collection.stream().sorted(Comparator.comparing(item -> item.getString("id"))).collect(Collectors.toList());
        for (DynamicObject entry : sortedOrgs) {
            String orgId = entry.getString("id");
            String orgName = entry.getString("name");
            String parentid = entry.getString("parentid");
            String status = entry.getString("status");
            TreeNode orgNode = new TreeNode();
            orgNode.setParentid(parentid);
            orgNode.setId(orgId);
            orgNode.setText(orgName);
            orgNode.setType(status);
            orgNodeList.add(orgNode);
        }
        TreeView treeView = this.getControl(TREE_ORG);
        // Existing nodes are removed first so a repeated call does not duplicate them. build and
        // TreeUtils.getTreeNode both take the page cache.
        treeView.deleteAllNodes();
        TreeUtils.build(treeView, orgNodeList, this.getPageCache(), true);
        //查询前端参数
        Map<String, Object> customMap = this.getView().getFormShowParameter().getCustomParams();
        String title = (String) customMap.get("title");
        if (null != title) {
            Label label = this.getControl("title");
            label.setText(title);
        }
        BillList billList = getControl(BILL_LIST);
        billList.setFilter(getAdditionFilter());
        billList.refresh();
    }


    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // The clicked id is cached as CURRENT_NODE, and once the node is resolved its text is
        // cached as ORG_NAME. An id that doesn't resolve to a node leaves the list filter
        // unchanged.
        String nodeId = evt.getNodeId().toString();
        IPageCache pageCache = this.getPageCache();
        //当前节点
        pageCache.put(CURRENT_NODE, nodeId);
        TreeView treeView = this.getControl(TREE_ORG);
        TreeNode treeNode = TreeUtils.getTreeNode(pageCache, treeView, nodeId);
        if (treeNode == null) {
            return;
        }
        this.getPageCache().put(ORG_NAME, treeNode.getText());
        BillList billList = this.getControl(BILL_LIST);
        // The ids from getNodeList are parsed to longs for the org.id filter, so a non-numeric
        // node id throws.
        List<TreeNode> childNodesList = TreeUtils.getNodeList(treeNode);
        List<String> idList = new ArrayList<>(childNodesList.size());
        childNodesList.forEach(node -> idList.add(node.getId()));
        //非根节点
        if (!ROOT_ID.equals(treeNode.getId())) {
            // The branch ids are ANDed with the base filter; e.g. branch {1,2,3} and base {2,3,4}
            // leave orgs 2 and 3.
            QFilter qFilter = new QFilter("org.id", "in", idList.stream().map(Long::parseLong).collect(Collectors.toList()));
            QFilter orgIdsFilter = getAdditionFilter();
            qFilter.and(orgIdsFilter);
            billList.setFilter(qFilter);
        } else {
            // 根节点：恢复为全部可选组织
            billList.setFilter(getAdditionFilter());
        }
        billList.refresh();
    }

    /**
     * 点击事件处理
     */
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (SAVE.equals(key)) {
            // The cache holds bos_org_structure ids taken from list keys. A missing entry and an
            // empty list both get the same error.
            String ids = (String) getPageCache().get(ORG_CACHE_KEY);

            if (StringUtils.isEmpty(ids)) {
                getView().showErrorNotification(ResManager.loadKDString("请选择对应的组织。", "MemberOrgPlugin_1", "taxc-ictm", new Object[]{}));
                return;
            }
            List<Long> structureIds = SerializationUtils.fromJsonStringToList(ids, Long.class);
            if (CollectionUtils.isEmpty(structureIds)) {
                getView().showErrorNotification(ResManager.loadKDString("请选择对应的组织。", "MemberOrgPlugin_1", "taxc-ictm", new Object[]{}));
                return;
            }
            // Converts structure ids into the org ids they reference. Rows whose org reads as 0
            // are skipped, so the returned list can be shorter than the selection, or even empty.
            DynamicObjectCollection dys = QueryServiceHelper.query("bos_org_structure", "id,org,org.id,org.name as orgname", new QFilter("id", "in", structureIds).toArray());
            List<Long> orgIds = new ArrayList<>(8);
            for (DynamicObject dy : dys) {
                long orgId = dy.getLong("org");
                if (orgId == 0) {
                    continue;
                }
                orgIds.add(orgId);
            }
            // The parent receives a List<Long> of org ids, and the view then closes.
            getView().returnDataToParent(orgIds);
            getView().close();

        }
    }

    /**
     * Appends getAdditionFilter to whatever filters the list already holds, so a filter set from
     * the tree is still limited to allowed orgs.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        BillList billList = this.getView().getControl("billlistap");
        QFilter orgIdsFilter = getAdditionFilter();
        billList.getFilterParameter().getQFilters().add(orgIdsFilter);
    }

    /**
     * Starts from the taxpayer org ids the user may see and removes the ids in the caller's
     * existorgidList JSON. It then keeps only ids also returned by queryTaxcMainOrgIdWithPerm for
     * this app and ictm_member_settle. E.g. taxpayers [1,3,5,7], existorgidList "[3]" and
     * permitted [1,5,9] leave [1,5]. Both queries run again on each call.
     */
    private QFilter getAdditionFilter() {
        List<Long> taxjurisdictionList = IctmTaxOrgCommonBusiness.getOrgIdListByIsTaxpayerWithPermAndZcdWithSsxq();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String existorgid = (String) customParams.get("existorgidList");
        if (StringUtils.isNotEmpty(existorgid)) {
            List<Long> existorgidList = SerializationUtils.fromJsonStringToList(existorgid, Long.class);
            taxjurisdictionList.removeAll(existorgidList);
        }
        List<Long> ids = IctmTaxOrgCommonBusiness.queryTaxcMainOrgIdWithPerm(this.getView().getFormShowParameter().getAppId(), "ictm_member_settle", "47156aff000000ac");
        taxjurisdictionList.retainAll(ids);
        return new QFilter("org.id", "in", taxjurisdictionList);
    }
}
