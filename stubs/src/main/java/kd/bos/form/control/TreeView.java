// Stand-in for the platform's tree control (holds the nodes it shows).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private TreeNode focusNode;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        on("treeNodeClick", listener);
    }

    public void addNode(TreeNode node) {
        // Only stored; the platform's tree shows the node on the page.
        nodes.add(node);
    }

    public void deleteAllNodes() {
        nodes.clear();
    }

    public void focusNode(TreeNode node) {
        focusNode = node;
        show("focus node " + (node == null ? null : node.getId() + " " + node.getText()));
    }
}
