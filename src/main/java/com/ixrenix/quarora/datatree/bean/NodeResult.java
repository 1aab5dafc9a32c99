/*
 * Holds a data-tree result in plain fields with no checks: each setter stores the given list or
 * node as it is, so null or empty lists reach whoever reads them.
 */
package com.ixrenix.quarora.datatree.bean;

import java.util.List;

/** The tree built from a data request: every node, and the nodes already picked. */
public class NodeResult {
    private List<Node> allNodes;
    private List<Node> multiSelectNodes;
    /**
     * Kept apart from the multi-pick list; nothing here keeps the two consistent.
     */
    private Node singleSelectNode;

    public List<Node> getAllNodes() { return allNodes; }
    public void setAllNodes(List<Node> allNodes) { this.allNodes = allNodes; }
    public List<Node> getMultiSelectNodes() { return multiSelectNodes; }
    public void setMultiSelectNodes(List<Node> multiSelectNodes) { this.multiSelectNodes = multiSelectNodes; }
    public Node getSingleSelectNode() { return singleSelectNode; }
    public void setSingleSelectNode(Node singleSelectNode) { this.singleSelectNode = singleSelectNode; }
}
