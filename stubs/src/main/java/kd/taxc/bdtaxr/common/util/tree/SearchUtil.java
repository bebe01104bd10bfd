// Stand-in for the tax base module's tree search: focuses the next (or previous) cached node whose text
// contains the search text or whose id equals it; repeated searches for the same text step through the matches.
package kd.taxc.bdtaxr.common.util.tree;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;

public class SearchUtil {
    private static final String RESULT_KEY = "_resultlist";

    public static void searchMember(String text, boolean backward, IFormView view, IPageCache pageCache, TreeView treeView,
                                    String treeKey) {
        String textKey = treeKey + "_searchtext";
        String posKey = treeKey + "_searchpos";
        List<String> ids;
        int pos;
        if (!text.equals(pageCache.get(textKey)) || pageCache.get(RESULT_KEY) == null) {
            ids = new ArrayList<>();
            for (TreeNode top : TreeUtils.roots(pageCache)) {
                for (TreeNode node : TreeUtils.getNodeList(top)) {
                    String nodeText = node.getText() == null ? "" : node.getText().toLowerCase();
                    if (nodeText.contains(text) || text.equals(node.getId())) {
                        ids.add(node.getId());
                    }
                }
            }
            pageCache.put(RESULT_KEY, JSON.toJSONString(ids));
            pageCache.put(textKey, text);
            pos = -1;
        } else {
            ids = JSON.parseArray(pageCache.get(RESULT_KEY), String.class);
            pos = Integer.parseInt(pageCache.get(posKey));
        }
        if (ids.isEmpty()) {
            view.showTipNotification("未找到“" + text + "”。");
            return;
        }
        pos = backward ? (pos <= 0 ? ids.size() - 1 : pos - 1) : (pos + 1) % ids.size();
        pageCache.put(posKey, String.valueOf(pos));
        treeView.focusNode(TreeUtils.getTreeNode(pageCache, treeView, ids.get(pos)));
    }
}
