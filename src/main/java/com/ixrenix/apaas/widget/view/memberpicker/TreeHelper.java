/*
 * Links a flat node list into a tree and collects the rows that should be visible. getSortedNodes
 * calls convertData2Node, which attaches each node to the parent found by getParentid in
 * orgNodeMap, and then expands the first node whose isRoot is true. filterFirstLevelVisibleNode
 * starts from that root, adds its direct children and, for expanded children, their shown
 * descendants through recursionGetShowChildren. Nodes are changed in place and children are
 * appended, so linking the same list twice adds duplicate children.
 */
package com.ixrenix.apaas.widget.view.memberpicker;

import android.text.TextUtils;

import com.ixrenix.apaas.widget.view.memberpicker.bean.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeHelper {

    /**
     * 获取所有节点包括部门和用户, 已经设置了层级关系, 根节点展开
     */
    public static List<Node> getSortedNodes(List<Node> allNodes, Map<String, Node> orgNodeMap) {
        List<Node> nodeList = convertData2Node(allNodes, orgNodeMap);
        Node rootNode = getRootNode(nodeList);
        if (rootNode != null) {
            rootNode.setExpand(true);
        }

        return nodeList;
    }

    /**
     * 设置节点,设置显示层级关系,并返回所有节点
     */
    public static List<Node> convertData2Node(List<Node> nodes, Map<String, Node> orgNodeMap) {
        if (nodes == null || nodes.isEmpty()) {
            return nodes;
        }

        // 设置节点间关系
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            // A node whose parent id is not a key in orgNodeMap keeps no parent and is not added
            // to any children list.
            Node parentNode = orgNodeMap.get(node.getParentid());
            if (parentNode != null) {
                node.setParent(parentNode);
                parentNode.getChildren().add(node);
            }
        }

        return nodes;
    }

    public static boolean isOrgNode(Node node) {
        if (node == null) {
            return false;
        }
        // A node counts as a department when its member id is null or empty.
        return TextUtils.isEmpty(node.getMemberid());
    }

    /**
     * 过滤出第一层级可见节点数据
     */
    public static List<Node> filterFirstLevelVisibleNode(List<Node> sortedNodes) {
        List<Node> visibleDataList = new ArrayList<>();
        Node rootNode = getRootNode(sortedNodes);
        if (rootNode == null) {
            // Returns null rather than an empty list when no root exists, and also when the root
            // has no children.
            return null;
        }
        visibleDataList.add(rootNode);

        List<Node> children = rootNode.getChildren();
        if (children == null || children.isEmpty()) {
            return null;
        }
        for (Node n : children) {
            // Each direct child of the root is marked shown, so the first level is always visible.
            n.setShow(true);
            visibleDataList.add(n);

            if (n.isExpand()) {
                List<Node> nodeList = new ArrayList<>();
                recursionGetShowChildren(n.getChildren(), nodeList);
                if (!nodeList.isEmpty()) {
                    visibleDataList.addAll(nodeList);
                }
            }
        }
        return visibleDataList;
    }

    /**
     * 获取根节点
     */
    private static Node getRootNode(List<Node> nodeList) {
        if (nodeList != null && !nodeList.isEmpty()) {
            for (Node n : nodeList) {
                // Only the first root in list order is used.
                if (n.isRoot()) {
                    return n;
                }
            }
        }
        return null;
    }

    /**
     * 递归收集可见的子节点
     */
    public static void recursionGetShowChildren(List<Node> children, List<Node> nodeList) {
        if (children == null || children.isEmpty() || nodeList == null) {
            return;
        }
        for (Node n : children) {
            // A hidden node is skipped together with its whole subtree; shown nodes are added
            // depth first, each parent before its children.
            if (n.isShow()) {
                nodeList.add(n);
                recursionGetShowChildren(n.getChildren(), nodeList);
            }
        }
    }
}
