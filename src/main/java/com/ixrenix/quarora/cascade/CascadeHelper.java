/*
 * Builds and filters the flat, display-ordered node lists of a collapsible tree. getSortedNodes
 * links a flat list by id and parent id, then lays it out depth first from its roots, expanding
 * new nodes down to a given level. The filterVisibleNode variants collect text matches plus the
 * ancestors and descendants reached by the parent and child walks, setting each node's icon as
 * they go. They then rebuild the result in tree order from its roots, keeping only visible nodes.
 * The walks share a control list that both records visited nodes and stops revisits, and the
 * search walks force nodes with children into the expanded state.
 */
package com.ixrenix.quarora.cascade;

import android.text.TextUtils;

import com.ixrenix.quarora.cascade.bean.CascadeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, and the only state kept between calls is the isSearchNode flag.
 */
public class CascadeHelper {

    /**
     * 按照层级以及是否展开需要展示的的数据进行操作
     *
     * @param defaultExpandLeval 展开多少层
     */
    public static List<CascadeNode> getSortedNodes(List<CascadeNode> datas, int defaultExpandLeval) {
        List<CascadeNode> result = new ArrayList<>();
        // Linking mutates the passed nodes in place, so the roots found next already carry their
        // children.
        List<CascadeNode> nodes = convetData2Node(datas);
        List<CascadeNode> rootNodes = getRootNodes(nodes);
        for (CascadeNode node : rootNodes) {
            // Roots start at level 1, so with defaultExpandLeval 2 only new nodes among the roots
            // and their direct children get expanded.
            addNode(result, node, defaultExpandLeval, 1);
        }
        return result;
    }

    /**
     * Climbs ancestors only while each parent is a root or has an expanded parent, stopping at the
     * first parent already in controlList.
     */
    private static List<CascadeNode> getSearchAndClickItemNodeParents(CascadeNode node, List<CascadeNode> results, List<CascadeNode> controlList) {
        if (null != node && null != node.getParent()) {
            CascadeNode parent = node.getParent();
            if (controlList.contains(parent)) {
                return results;
            }
            // A parent failing this check ends the climb, so ancestors above a collapsed level are
            // not collected.
            if (parent.isRoot() || parent.isParentExpand()) {
                setNodeIcon(parent);
                controlList.add(parent);
                results.add(parent);
                getSearchAndClickItemNodeParents(parent, results, controlList);
            }
        }
        return results;
    }

    private static List<CascadeNode> getNodeParents(CascadeNode node, List<CascadeNode> results, List<CascadeNode> controlList) {
        if (null != node && null != node.getParent()) {
            CascadeNode parent = node.getParent();
            if (controlList.contains(parent)) {
                return results;
            }
            if (parent.isRoot() || parent.isParentExpand()) {
                setNodeIcon(parent);
                controlList.add(parent);
                results.add(parent);
                getSearchAndClickItemNodeParents(parent, results, controlList);
            }
            // Past the conditional climb, a non-root parent is iconed, recorded and climbed again
            // through this method whatever its expansion, so ancestors up to the root are reached
            // even under collapsed nodes.
            if (parent.isRoot()) {
                return results;
            }
            setNodeIcon(parent);
            controlList.add(parent);
            results.add(parent);
            getNodeParents(parent, results, controlList);
        }
        return results;
    }

    /**
     * Same climb as getSearchAndClickItemNodeParents, but setSearchNodeIcon forces each collected
     * parent with children into the expanded state.
     */
    private static List<CascadeNode> getSearchNodeParents(CascadeNode node, List<CascadeNode> results, List<CascadeNode> controlList) {
        if (null != node && null != node.getParent()) {
            CascadeNode parent = node.getParent();
            if (controlList.contains(parent)) {
                return results;
            }
            if (parent.isRoot() || parent.isParentExpand()) {
                setSearchNodeIcon(parent);
                controlList.add(parent);
                results.add(parent);
                getSearchNodeParents(parent, results, controlList);
            }
        }
        return results;
    }
    /**
     * Does nothing unless isExpand; with isExpandUp "0" it uses the conditional climb and stops at
     * a root, otherwise every ancestor, root included, is forced expanded and collected.
     */
    private static List<CascadeNode> getNodeParents(CascadeNode node, List<CascadeNode> results, List<CascadeNode> controlList, boolean isExpand, String isExpandUp) {
        if (null != node && null != node.getParent()) {
            CascadeNode parent = node.getParent();
            if (controlList.contains(parent)) {
                return results;
            }
            if (isExpand) {
                if (parent.isRoot() || parent.isParentExpand()) {
                    if ("0".equals(isExpandUp)) {
                        setSearchNodeIcon(parent);
                        controlList.add(parent);
                        results.add(parent);
                        getSearchNodeParents(parent, results, controlList);
                    }

                }
                if (parent.isRoot()) {
                    if ("0".equals(isExpandUp)) {
                        return results;
                    }
                }
                setSearchNodeIcon(parent);
                controlList.add(parent);
                results.add(parent);
                getNodeParents(parent, results, controlList, isExpand, isExpandUp);
            }
        }
        return results;
    }

    // Set once a search with the expand flag has run
    private static boolean isSearchNode;

    private static List<CascadeNode> getSearchAndClickItemNodeChildren(CascadeNode node, List<CascadeNode> results, List<CascadeNode> controlList) {
        if (null != node && null != node.getChildren()) {
            List<CascadeNode> children = node.getChildren();
            for (CascadeNode child : children) {
                if (controlList.contains(child)) {
                    continue;
                }
                if (child.isRoot() || child.isParentExpand()) {
                    setNodeIcon(child);
                    controlList.add(child);
                    results.add(child);
                    getSearchAndClickItemNodeChildren(child, results,controlList);
                }
            }
        }
        return results;
    }

    /**
     * For each unvisited child, the conditional descent runs first, then the child is iconed,
     * recorded and descended again through this method, so descendants under collapsed nodes are
     * still reached.
     */
    private static List<CascadeNode> getNodeChildren(CascadeNode node, List<CascadeNode> results, List<CascadeNode> controlList) {
        if (null != node && null != node.getChildren()) {
            List<CascadeNode> children = node.getChildren();
            for (CascadeNode child : children) {
                if (controlList.contains(child)) {
                    continue;
                }

                if (child.isRoot() || child.isParentExpand()) {
                    setNodeIcon(child);
                    controlList.add(child);
                    results.add(child);
                    getSearchAndClickItemNodeChildren(child, results,controlList);
                }
                setNodeIcon(child);
                controlList.add(child);
                results.add(child);
                getNodeChildren(child, results, controlList);
            }
        }
        return results;
    }

    private static List<CascadeNode> getSearchNodeChildren(CascadeNode node, List<CascadeNode> results, List<CascadeNode> controlList) {
        if (null != node && null != node.getChildren()) {
            List<CascadeNode> children = node.getChildren();
            for (CascadeNode child : children) {
                if (controlList.contains(child)) {
                    continue;
                }
                if (child.isRoot() || child.isParentExpand()) {
                    setSearchNodeIcon(child);
                    controlList.add(child);
                    results.add(child);
                    getSearchNodeChildren(child, results,controlList);
                }
            }
        }
        return results;
    }
    /**
     * Mirror of the five-argument getNodeParents for descendants: nothing happens unless isExpand,
     * and every unvisited child ends up forced expanded and collected.
     */
    private static List<CascadeNode> getNodeChildren(CascadeNode node, List<CascadeNode> results, List<CascadeNode> controlList, boolean isExpand, String isExpandUp) {
        if (null != node && null != node.getChildren()) {
            List<CascadeNode> children = node.getChildren();
            for (CascadeNode child : children) {
                if (controlList.contains(child)) {
                    continue;
                }
                if (isExpand) {
                    if (child.isRoot() || child.isParentExpand()) {
                        if ("0".equals(isExpandUp)) {
                            setSearchNodeIcon(child);
                            controlList.add(child);
                            results.add(child);
                            getSearchNodeChildren(child, results,controlList);
                        }
                    }
                    setSearchNodeIcon(child);
                    controlList.add(child);
                    results.add(child);
                    getNodeChildren(child, results, controlList, isExpand, isExpandUp);
                }
            }
        }
        return results;
    }

    /**
     * 树形结构目录筛选
     */
    public static List<CascadeNode> filterVisibleNode(String value, List<CascadeNode> datas) {
        List<CascadeNode> results = new ArrayList<>();
        List<CascadeNode> nodes;
        // With a non-empty value, datas must be non-null, since it is iterated directly.
        if (!TextUtils.isEmpty(value)) {
            for (CascadeNode node : datas) {
                List<CascadeNode> controlList = new ArrayList<>();
                nodes = new ArrayList<>();
                if (null != node.getText() && node.getText().contains(value)) {
                    setNodeIcon(node);
                    results.add(node);
                    // The shared results list is passed in the controlList slot, so every ancestor
                    // and descendant the walks visit lands in it, and later matches skip nodes
                    // already there; nodes and controlList are per-match scratch lists.
                    getNodeParents(node, nodes, results);
                    getNodeChildren(node, controlList, results);
                }
            }
            if (results.isEmpty()) {
                return results;
            }
            nodes = new ArrayList<>();
            // The rebuild starts only from roots that were collected, and addFilterNode stops at
            // any node missing from results, so a match appears only if every ancestor up to its
            // root was collected.
            List<CascadeNode> rootNodes = getRootNodes(results);
            for (CascadeNode node : rootNodes) {
                addFilterNode(results, nodes, node);
            }
            results = nodes;
        } else {
            // Without a search value, the nodes of datas are kept in their given order when they
            // are a root or their parent is expanded.
            if (null != datas) {
                for (CascadeNode node : datas) {
                    if (node.isRoot() || node.isParentExpand()) {
                        setNodeIcon(node);
                        results.add(node);
                    }
                }
            }
        }
        return results;
    }

    /**
     * When isExpand is false, the match is not added and both walks return at once, so a non-empty
     * value yields an empty list.
     */
    public static List<CascadeNode> filterVisibleNode(String value, List<CascadeNode> datas, boolean isExpand, String isExpandUp) {
        List<CascadeNode> results = new ArrayList<>();
        List<CascadeNode> nodes;
        if (!TextUtils.isEmpty(value)) {
            for (CascadeNode node : datas) {
                List<CascadeNode> controlList = new ArrayList<>();
                nodes = new ArrayList<>();
                if (null != node.getText() && node.getText().contains(value)) {
                    if (isExpand) {
                        isSearchNode = true;
                        setSearchNodeIcon(node);
                        results.add(node);
                    }
                    getNodeParents(node, nodes, results, isExpand, isExpandUp);
                    getNodeChildren(node, controlList, results, isExpand, isExpandUp);
                }
            }
            if (results.isEmpty()) {
                return results;
            }
            nodes = new ArrayList<>();
            List<CascadeNode> rootNodes = getRootNodes(results);
            for (CascadeNode node : rootNodes) {
                addFilterNode(results, nodes, node);
            }
            results = nodes;
        } else {
            if (null != datas) {
                for (CascadeNode node : datas) {
                    if (node.isRoot() || node.isParentExpand()) {
                        setNodeIcon(node);
                        results.add(node);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Returns each match preceded by its parent, each parent listed once; with parent P and
     * children "apple" and "apricot", searching "ap" gives [P, apple, apricot].
     */
    public static List<CascadeNode> searchNodeByName(String value, List<CascadeNode> datas) {
        List<CascadeNode> results = new ArrayList<>();

        if (!TextUtils.isEmpty(value) && null != datas) {
            for (CascadeNode node : datas) {
                if (null != node.getText() && node.getText().contains(value)) {
                    if (null != node.getParent() && !results.contains(node.getParent())) {
                        results.add(node.getParent());
                    }
                    results.add(node);
                }
            }
            return results;
        }
        // With an empty value or null datas, the input list itself is returned rather than a copy.
        return datas;
    }

    /**
     * Links every pair once (i < j), checking both directions, so a child may appear before or
     * after its parent in the list; this takes quadratic time.
     */
    private static List<CascadeNode> convetData2Node(List<CascadeNode> nodes) {
        int size = nodes.size();
        // j is reset to i + 1 in the update clause, because the inner loop leaves j at size.
        for (int i = 0, j = i + 1; i < size; i++, j = i + 1) {
            CascadeNode n = nodes.get(i);
            for (; j < size; j++) {
                CascadeNode m = nodes.get(j);
                // String parent ids are matched with equals only; other types also match when the
                // references are identical, which covers equal ids held in one shared object.
                if (m.getParentid() instanceof String) {
                    if (m.getParentid() != null && m.getParentid().equals(n.getId())) {
                        n.getChildren().add(m);
                        m.setParent(n);
                    } else if (m.getId() != null && m.getId().equals(n.getParentid())) {
                        m.getChildren().add(n);
                        n.setParent(m);
                    }
                } else {
                    if (m.getParentid() == n.getId() || (m.getParentid() != null && m.getParentid().equals(n.getId()))) {
                        n.getChildren().add(m);
                        m.setParent(n);
                    } else if (m.getId() == n.getParentid() || (m.getId() != null && m.getId().equals(n.getParentid()))) {
                        m.getChildren().add(n);
                        n.setParent(m);
                    }
                }
            }
        }
        return nodes;
    }

    public static List<CascadeNode> getRootNodes(List<CascadeNode> datas) {
        List<CascadeNode> result = new ArrayList<>();
        for (CascadeNode node : datas) {
            if (node.isRoot()) {
                result.add(node);
            }
        }
        return result;
    }

    private static void addNode(List<CascadeNode> result, CascadeNode node, int defaultExpandLeval, int currentLevel) {
        // An OutOfMemoryError while adding is printed and the walk still goes on into the node's
        // children.
        try {
            result.add(node);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (node.isNewAdd() && defaultExpandLeval >= currentLevel) {
            node.setExpand(true);
        }
        // Children are added whatever the node's expand state; visibility is decided later by the
        // filter methods.
        if (node.isLeaf()) {
            return;
        }

        int size = node.getChildren().size();
        for (int i = 0; i < size; i++) {
            addNode(result, node.getChildren().get(i), defaultExpandLeval, currentLevel + 1);
        }
    }

    /**
     * 获得节点全部可见的数据
     */
    private static void addFilterNode(List<CascadeNode> datas, List<CascadeNode> result, CascadeNode node) {
        // Adds node when it is a root or its parent is expanded, then recurses into its children,
        // but only through nodes present in datas.
        if (null != datas && null != result && datas.contains(node)) {
            if (node.isRoot() || node.isParentExpand()) {
                result.add(node);
            }
            if (node.isLeaf()) {
                return;
            }
            int size = node.getChildren().size();
            for (int i = 0; i < size; i++) {
                addFilterNode(datas, result, node.getChildren().get(i));
            }
        }
    }

    /**
     * Nodes without children get icon -1; otherwise the expanded or collapsed icon follows
     * isExpand.
     */
    private static void setNodeIcon(CascadeNode node) {
        if (node.getChildren().size() > 0 && node.isExpand()) {
            node.setIcon(node.getIconExpand());
        } else if (node.getChildren().size() > 0 && !node.isExpand()) {
            node.setIcon(node.getIconNoExpand());
        } else {
            node.setIcon(-1);
        }
    }

    /**
     * Unlike setNodeIcon, this also sets expand to true on any node with children, changing state
     * seen by later visibility checks.
     */
    private static void setSearchNodeIcon(CascadeNode node) {
        if (node.getChildren().size() > 0) {
            node.setIcon(node.getIconExpand());
            node.setExpand(true);
        } else {
            node.setIcon(-1);
        }
    }

}
