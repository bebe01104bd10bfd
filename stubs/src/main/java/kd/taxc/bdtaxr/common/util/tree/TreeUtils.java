// Stand-in for the tax base module's tree helper: the org list, building a tree control from flat nodes
// (kept as JSON in the page cache) and finding nodes in it.
package kd.taxc.bdtaxr.common.util.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.host.Store;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class TreeUtils {
    public static final String ROOT_ID = "-1";
    static final String CACHE_KEY = "bdtaxr_tree_nodes";

    /** Every bos_org row as id, name, parentid (the parent org id) and status. */
    public static DynamicObjectCollection getOrgLists() {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject org : Store.rows("bos_org")) {
            DynamicObject row = new DynamicObject("bos_org");
            row.set("id", org.getPkValue());
            row.set("name", org.getString("name"));
            row.set("parentid", String.valueOf(StoreRows.id(org, "parent")));
            row.set("status", StoreRows.text(org, "status"));
            result.add(row);
        }
        return result;
    }

    /**
     * Links the nodes by parent id (a node whose parent is not among them is a top node), adds the top nodes
     * to the tree (under one root node "-1" when withRoot) and caches the tree in the page cache.
     */
    public static void build(TreeView treeView, List<TreeNode> nodes, IPageCache pageCache, boolean withRoot) {
        Map<String, TreeNode> byId = new LinkedHashMap<>();
        for (TreeNode node : nodes) {
            node.setChildren(new ArrayList<>());
            byId.put(node.getId(), node);
        }
        List<TreeNode> tops = new ArrayList<>();
        for (TreeNode node : nodes) {
            TreeNode parent = byId.get(node.getParentid());
            if (parent != null && parent != node) {
                parent.getChildren().add(node);
            } else {
                tops.add(node);
            }
        }
        if (withRoot) {
            TreeNode root = new TreeNode();
            root.setId(ROOT_ID);
            root.setText("全部");
            root.setChildren(tops);
            tops = Collections.singletonList(root);
        }
        for (TreeNode top : tops) {
            treeView.addNode(top);
        }
        pageCache.put(CACHE_KEY, JSON.toJSONString(tops));
    }

    /** The cached node with the id, with its children; null when not found. */
    public static TreeNode getTreeNode(IPageCache pageCache, TreeView treeView, String id) {
        for (TreeNode top : roots(pageCache)) {
            for (TreeNode node : getNodeList(top)) {
                if (node.getId() != null && node.getId().equals(id)) {
                    return node;
                }
            }
        }
        return null;
    }

    /** The node and all its descendants, depth first. */
    public static List<TreeNode> getNodeList(TreeNode node) {
        List<TreeNode> result = new ArrayList<>();
        result.add(node);
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                result.addAll(getNodeList(child));
            }
        }
        return result;
    }

    static List<TreeNode> roots(IPageCache pageCache) {
        String json = pageCache.get(CACHE_KEY);
        return json == null ? new ArrayList<>() : JSON.parseArray(json, TreeNode.class);
    }
}
