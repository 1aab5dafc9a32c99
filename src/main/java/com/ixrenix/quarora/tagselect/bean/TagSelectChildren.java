package com.ixrenix.quarora.tagselect.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The children of a TagSelectNode, kept in seq order once sorted.
 */
public class TagSelectChildren implements Serializable {
    private final List<TagSelectNode> childrenNodes = new ArrayList<>();

    public List<TagSelectNode> getChildrenNodes() {
        return childrenNodes;
    }

    public void addChild(TagSelectNode child) {
        childrenNodes.add(child);
    }

    public int getSize() {
        return childrenNodes.size();
    }

    /** Sorts by seq, and each child's own children with it. */
    @SuppressWarnings("unchecked")
    public void sortChildren() {
        Collections.sort(childrenNodes, new NodeSeqComparator());
        for (TagSelectNode node : childrenNodes) node.sortChildren();
    }
}
