/*
 * Helpers for building query condition maps and assembling TreeNode hierarchies. convertParam
 * normalizes one field value into the field-to-value-list form, and buildChildren links a flat
 * node list into a tree by matching parent ids.
 */
package kd.taxc.ictm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

public class TreeUtils {
    /**
     * 将参数值转换成列表形式放入参数map
     * @param key 字段名称
     * @param object key字段对应的值，可能是单个值，也可能是list类型值
     * @param params 构造的参数
     */
    public static Map<String, List<Object>> convertParam(String key, Object object, Map<String, List<Object>> params) {
        // The object must be non-null because its class is read. A List is stored as the same
        // instance; anything else is wrapped in a one-element list, so key "org" with value 5
        // becomes org -> [5].
        if (List.class.isAssignableFrom(object.getClass())) {
            params.put(key, (List<Object>) object);
        } else {
            List<Object> objects = new ArrayList<>();
            objects.add(object);
            params.put(key, objects);
        }
        return params;
    }

    /**
     * 将参数值转换成列表形式放入参数map(新建map)
     * @param key 字段名称
     * @param object key字段对应的值，可能是单个值，也可能是list类型值
     */
    public static Map<String, List<Object>> convertParam(String key, Object object) {
        // Follows the same rule as the overload above, but writes into a fresh map that holds only
        // this key.
        Map<String, List<Object>> params = new HashMap<>(16);
        if (List.class.isAssignableFrom(object.getClass())) {
            params.put(key, (List<Object>) object);
        } else {
            List<Object> objects = new ArrayList<>();
            objects.add(object);
            params.put(key, objects);
        }
        return params;
    }

    // 递归构造 TreeNode 子节点
    public static TreeNode buildChildren(List<TreeNode> nodes, TreeNode node) {
        for (TreeNode item : nodes) {
            if (node.getId().equals(item.getParentid())) {
                if (node.getChildren() == null) {
                    node.setChildren(new ArrayList<>());
                }
                TreeNode childNode = buildChildren(nodes, item);
                childNode.setParentid(node.getId());
                node.getChildren().add(childNode);
            }
        }
        return node;
    }
}
