/*
 * Builds and filters flat lists of Node for a tree list. getSortedNodes links the given nodes into
 * parent and child pairs by comparing ids, then walks depth-first from each root to get display
 * order, expanding new nodes up to a level. filterVisibleNode keeps nodes whose text contains the
 * search string, plus their ancestors and descendants that pass the root-or-expanded test, then
 * walks again from the roots and keeps only those nodes. With no search text it returns the roots
 * and the nodes whose parent is expanded. Every node that filtering returns gets its icon reset
 * first by setNodeIcon.
 */
package com.ixrenix.quarora.datatree;

import android.text.TextUtils;

import com.ixrenix.quarora.datatree.bean.Node;

import java.util.ArrayList;
import java.util.List;

public class TreeHelper {
    /**
     * 转换数据，按顺序排列
     * @param defaultExpandLevel 默认展开的层级
     */
    public static List<Node> getSortedNodes(List<Node> datas, int defaultExpandLevel) {

        List<Node> result = new ArrayList<Node>();
        // Links are written into the given Node objects themselves, so the returned list is the
        // input list with parent and children filled in.
        List<Node> nodeList = convetData2Node(datas);
        //遍历所有根节点
        for (Node node : getRootNodes(nodeList)) {
            // Roots start at level 1. With defaultExpandLevel 1, new roots are expanded and their
            // children, at level 2, are not.
            addNode(result, node, defaultExpandLevel, 1);
        }
        return result;
    }

    /**
     * 向父级节点遍历，递归查找父级
     * @param resultList 不重复的resultList
     */
    private static List<Node> getNodeParents(Node node,List<Node> sortedNodes,List<Node> resultList) {
        if (node == null || node.getParent() == null) {
            return sortedNodes;
        }

        Node parent = node.getParent();
        //向上查找到根节点才返回
        if (!resultList.contains(parent)) {
            if (parent.isRoot() || parent.isParentExpand()) {//向上查找到根节点才返回
                setNodeIcon(parent);
                resultList.add(parent);
                sortedNodes.add(parent);

                // The returned list is ignored because sortedNodes is filled in place.
                getNodeParents(parent, sortedNodes,resultList);
            }
        }
        return sortedNodes;
    }

    /**
     * 向父级节点遍历，递归查找父级
     * @param resultList 不重复的resultList
     * @param tag tag标记是否是第一次查询，中间不能有断层
     */
    private static List<Node> getNodeParents(Node node,List<Node> sortedNodes,List<Node> resultList,boolean tag) {
        if (node == null || node.getParent() == null) {
            return sortedNodes;
        }

        Node parent = node.getParent();
        if (!resultList.contains(parent)) {
            // Only the direct parent skips the test. The recursion below uses the three-argument
            // overload, so grandparents and higher still need isRoot or isParentExpand.
            if (tag) {//第一次查询，直接添加父级
                setNodeIcon(parent);
                resultList.add(parent);
                sortedNodes.add(parent);
                getNodeParents(parent, sortedNodes,resultList);
            } else {
                if (parent.isRoot() || parent.isParentExpand()) {//向上查找到根节点才返回
                    setNodeIcon(parent);
                    resultList.add(parent);
                    sortedNodes.add(parent);

                    getNodeParents(parent, sortedNodes,resultList);
                }
            }
        }
        return sortedNodes;
    }

    /**
     * 向子级节点遍历，递归查找子集
     * @param resultList 不重复的resultList
     */
    private static List<Node> getNodeChildren(Node node,List<Node> sortedNodes,List<Node> resultList) {
        if (node == null || node.getChildren() == null) {
            return sortedNodes;
        }

        //只添加根节点或父级已展开的子节点
        for (Node child : node.getChildren()) {
            if (!resultList.contains(child)) {
                if (child.isRoot() || child.isParentExpand()) {
                    setNodeIcon(child);
                    resultList.add(child);
                    sortedNodes.add(child);
                    getNodeChildren(child, sortedNodes,resultList);
                } 
            }
        }
        return sortedNodes;
    }

    /**
     * 向子级节点遍历，递归查找子集
     * @param resultList 不重复的resultList
     * @param tag  标记是第一次查询,为了打通一个节点向上和向下的关系链
     */
    private static List<Node> getNodeChildren(Node node,List<Node> sortedNodes,List<Node> resultList,boolean tag) {
        if (node == null || node.getChildren() == null) {
            return sortedNodes;
        }

        // With tag set, direct children are added unconditionally. Deeper levels go through the
        // three-argument overload and must pass the test.
        for (Node child : node.getChildren()) {
            if (!resultList.contains(child)) {
                if (tag) {//第一次查询上下都返回，为了打通关系链
                    setNodeIcon(child);
                    resultList.add(child);
                    sortedNodes.add(child);
                    getNodeChildren(child, sortedNodes,resultList);
                } else {
                    if (child.isRoot() || child.isParentExpand()) {//只添加根节点或父级已展开的子节点
                        setNodeIcon(child);
                        resultList.add(child);
                        sortedNodes.add(child);
                        getNodeChildren(child, sortedNodes,resultList);
                    }
                }
            }
        }
        return sortedNodes;
    }

    /**
     * 集合过滤，前提是有一个跟节点，否则找不到父或者子，数据成一堆渣子了
     * @return 返回的就是新集合
     */
    public static List<Node> filterVisibleNode(String name, List<Node> allNodes) {
        //符合条件的集合children
        List<Node> resultNodes = new ArrayList<Node>();
        // TextUtils.isEmpty is also true for null, so a null name takes the no-filter branch.
        if (!TextUtils.isEmpty(name)) {
            List<Node> parents = null;//存放单个符合条件节点的父级，为了避免集合相加叠加parent，需要每次都清空，
            List<Node> children = null;//存放单个符合条件节点的所有子级，为了避免集合相加叠加children，需要每次都清空，
            // allNodes must not be null on this branch, and each node's text must be non-null. The
            // match is a case-sensitive substring test.
            for (Node node : allNodes) {
                //每个符合条件的节点都需要清空父级、子集
                parents = new ArrayList<>();
                children = new ArrayList<>();
                //符合条件（这地方可以根据状态变化结合，根据不同的需求进行多重筛选）
                if (node.getText().contains(name)) {
                    if (node.isRoot() || node.isParentExpand()) {//搜到的是跟节点或者其他展开的子节点
                        setNodeIcon(node);
                        resultNodes.add(node);
                    }
                    //向上查找父级列表
                    getNodeParents(node, parents,resultNodes);

                    //向下查找子集列表
                    getNodeChildren(node, children,resultNodes);
                }
            }

            if (!resultNodes.isEmpty()) {
                ArrayList<Node> nodeList = new ArrayList<>();
                //遍历所有根节点
                for (Node node : getRootNodes(resultNodes)) {
                    // The walk descends only through nodes in resultNodes. A matched node whose
                    // chain up to a root is not all in resultNodes is therefore dropped from the
                    // returned list.
                    addFilterNode(resultNodes, nodeList, node, 1, 1);
                }
                return nodeList;
            }
        } else {
            //过滤为空，返回根节点和已展开的节点
            if (allNodes != null) {
                // Keeps allNodes order and adds a node only if it is a root or isParentExpand is
                // true.
                for (Node node : allNodes) {
                    if (node.isRoot()) {
                        setNodeIcon(node);
                        resultNodes.add(node);
                    } else if (node.isParentExpand()) {
                        setNodeIcon(node);
                        resultNodes.add(node);
                    }
                }
            }
        }
        return resultNodes;
    }

    /**
     * 集合过滤方法
     * @param tag  标记：是否是第一次查询（第一次 查询全部，递归时 只查找展开项）
     * @return  返回的就是新集合
     */
    public static List<Node> filterVisibleNode(String name, List<Node> allNodes,boolean tag) {
        //符合条件的集合children
        List<Node> resultNodes = new ArrayList<Node>();
        if (!TextUtils.isEmpty(name)) {
            List<Node> parents = null;//存放单个符合条件节点的父级，为了避免集合相加叠加parent，需要每次都清空，
            List<Node> children = null;//存放单个符合条件节点的所有子级，为了避免集合相加叠加children，需要每次都清空，
            for (Node node : allNodes) {
                //每个符合条件的节点都需要清空父级、子集
                parents = new ArrayList<>();
                children = new ArrayList<>();
                //符合条件（这地方可以根据状态变化结合，根据不同的需求进行多重筛选）
                if (node.getText().contains(name)) {
                    if (tag) {
                        setNodeIcon(node);
                        resultNodes.add(node);
                    } else {
                        if (node.isRoot() || node.isParentExpand()) {//搜到的是跟节点或者其他展开的子节点
                            setNodeIcon(node);
                            resultNodes.add(node);
                        }
                    }

                    //向上查找父级列表
                    getNodeParents(node, parents,resultNodes,tag);

                    //向下查找子集列表
                    getNodeChildren(node, children,resultNodes,tag);
                }
            }

            if (!resultNodes.isEmpty()) {
                ArrayList<Node> nodeList = new ArrayList<>();
               for (Node node : getRootNodes(resultNodes)) {
                    addFilterNode(resultNodes, nodeList, node, 1, 1);
                }
                return nodeList;
            }
        } else {
            //过滤为空，返回根节点和已展开的节点
            if (allNodes != null) {
                for (Node node : allNodes) {
                    if (node.isRoot()) {
                        setNodeIcon(node);
                        resultNodes.add(node);
                    } else if (node.isParentExpand()) {
                        setNodeIcon(node);
                        resultNodes.add(node);
                    }
                }
            }

        }
        return resultNodes;
    }

    /**
     * 搜索节点及其父级
     * @return 返回匹配的节点及其父级；搜索内容为空时返回原集合
     */
    public static List<Node> searchNodeByName(String name, List<Node> allNodes) {
        //符合条件的集合children
        List<Node> resultNodes =new ArrayList<>();
        if (!TextUtils.isEmpty(name) && allNodes != null) {
            for (Node node : allNodes) {
                //符合条件（这地方可以根据状态变化结合，根据不同的需求进行多重筛选）
                if (node.getText().contains(name)) {
                    //父级不隐藏解决孤立的问题
                    if (node.getParent() != null) {
                        if (!resultNodes.contains(node.getParent()))
                            resultNodes.add(node.getParent());
                    }
                    resultNodes.add(node);

                }
            }
        } else {
            // The caller gets the same list object back, or null if allNodes was null.
            return allNodes;
        }

        return resultNodes;
    }
    /**
     * 建立节点之间的父子关系
     */
    private static List<Node> convetData2Node(List<Node> nodes) {
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                Node m = nodes.get(j);
                // Only m's parent id selects the comparison. If it is a String, both directions
                // use equals; otherwise both use a null-safe equals.
                if (m.getParentid() instanceof String) {
                    if (m.getParentid().equals(n.getId())) {
                        n.getChildren().add(m);
                        m.setParent(n);
                    } else if (m.getId().equals(n.getParentid())) {
                        m.getChildren().add(n);
                        n.setParent(m);
                    }
                } else {
                    // sameId treats two nulls as equal. A node with a null parent id therefore
                    // becomes the child of a node whose id is null.
                    if (sameId(m.getParentid(), n.getId())) {
                        n.getChildren().add(m);
                        m.setParent(n);
                    } else if (sameId(m.getId(), n.getParentid())) {
                        m.getChildren().add(n);
                        n.setParent(m);
                    }
                }
            }
        }

        return nodes;
    }

    /**
     * 获取所有根节点
     */
    private static List<Node> getRootNodes(List<Node> nodes) {
        List<Node> root = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                root.add(node);
            }
        }
        return root;
    }

    /**
     * 将节点和节点的儿子们 加入到result中
     * @param nodes  节点列表
     * @param node  节点
     * @param defaultExpandLeval 默认展开的层级
     * @param currentLevel 当前等级
     */
    private static void addNode(List<Node> nodes, Node node,
                                int defaultExpandLeval, int currentLevel) {
        nodes.add(node);
        if (node.isNewAdd) {
            if (defaultExpandLeval >= currentLevel) {
                node.setExpand(true);
            }
        }

        if (node.isLeaf()) {
            return;
        }
        for (int i = 0; i < node.getChildren().size(); i++) {
            addNode(nodes, node.getChildren().get(i), defaultExpandLeval, currentLevel + 1);
        }
    }

    /**
     * Same walk as addNode, but a node missing from filterNodes is left out together with all its
     * descendants. Each contains call is a linear scan.
     */
    private static void addFilterNode(List<Node> filterNodes, List<Node> nodes, Node node,
                                int defaultExpandLeval, int currentLevel) {
        if (filterNodes == null || nodes == null) return;

        if (filterNodes.contains(node)) {
            nodes.add(node);
            if (node.isNewAdd) {
                if (defaultExpandLeval >= currentLevel) {
                    node.setExpand(true);
                }
            }

            if (node.isLeaf()) {
                return;
            }
            for (int i = 0; i < node.getChildren().size(); i++) {
                addFilterNode(filterNodes, nodes, node.getChildren().get(i), defaultExpandLeval, currentLevel + 1);
            }
        }
    }

    private static boolean sameId(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The icon follows the node's own expand state. Leaves get -1.
     */
    private static void setNodeIcon(Node node) {
        // 设置图标，必须把每个都设置了，不然复用item会有问题
        if (node.getChildren().size() > 0 && node.isExpand()) {
            node.setIcon(node.iconExpand);
        } else if (node.getChildren().size() > 0 && !node.isExpand()) {
            node.setIcon(node.iconNoExpand);
        } else {//不能省略这一句，因为省略到时候复用导致图标混乱
            node.setIcon(-1);
        }
    }

}
