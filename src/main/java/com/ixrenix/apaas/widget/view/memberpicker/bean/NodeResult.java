/*
 * Bundles what building the tree yields: the flat node list, the map of departments and a single
 * selected node, which stays null until set.
 */
package com.ixrenix.apaas.widget.view.memberpicker.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The organisation tree made from the server's rows: all nodes in display order and the
 * departments by orgstructid.
 */
public class NodeResult {
    /**
     * Both collections start empty rather than null.
     */
    private List<Node> allNodes = new ArrayList<>();
    private Map<String, Node> orgNodeMap = new HashMap<>();
    private Node singleSelectNode;

    public List<Node> getAllNodes() {
        return allNodes;
    }

    public void setAllNodes(List<Node> allNodes) {
        this.allNodes = allNodes;
    }

    public Map<String, Node> getOrgNodeMap() {
        return orgNodeMap;
    }

    public void setOrgNodeMap(Map<String, Node> orgNodeMap) {
        this.orgNodeMap = orgNodeMap;
    }

    public Node getSingleSelectNode() {
        return singleSelectNode;
    }

    public void setSingleSelectNode(Node singleSelectNode) {
        this.singleSelectNode = singleSelectNode;
    }
}
