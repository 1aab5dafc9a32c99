package com.ixrenix.quarora.organization.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A node of the organization / area tree; children and parent are left out of its JSON. */
public class OrganAreaNode {
    public String id;
    public String name;
    public String namepath;
    public String idpath;
    public String regionCode;
    public String regionCodePath;
    public String parentId;
    public boolean select;
    public transient OrganAreaNode parentNode;
    public transient Children children = new Children();

    public void addChild(OrganAreaNode child) {
        children.childrenNodes.add(child);
    }

    /** Orders the children of every level by their numeric id; ids that are not numbers keep their order. */
    @SuppressWarnings("unchecked")
    public void sortChildren() {
        try {
            Collections.sort(children.childrenNodes, new NodeIDComparator());
        } catch (NumberFormatException ignored) {
        }
        for (OrganAreaNode child : children.childrenNodes) {
            child.sortChildren();
        }
    }

    /** The node's own fields, as the picked value handed to the click event. */
    public Map<String, Object> getRawData() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("namepath", namepath);
        map.put("idpath", idpath);
        map.put("regionCode", regionCode);
        map.put("regionCodePath", regionCodePath);
        map.put("parentId", parentId);
        return map;
    }

    public static class Children {
        private final List<OrganAreaNode> childrenNodes = new ArrayList<>();

        public List<OrganAreaNode> getChildrenNodes() {
            return childrenNodes;
        }
    }
}
