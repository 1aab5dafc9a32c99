/*
 * A serializable tree node for tag selection that can be built from a Gson JsonObject. Each node
 * holds display fields, a parent link and a children container. Selection state and the owning
 * pager index live on the node itself, so every piece of code holding the same tree sees changes
 * made by the others.
 */
package com.ixrenix.quarora.tagselect.bean;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class TagSelectNode implements Serializable {
    public String id;
    public String key;
    public String text;
    public String name;
    public String level;
    public String icon;
    public String compare;
    public String seq = "";
    public String dimension;
    public String color = "";
    public String regionCode;
    public String match_result;
    public String bgcolor = "";
    public String iconname = "";
    public String idpath;
    public String namepath;
    public String parentId;

    // 该字段用来标识所在的当前构件的ViewPager索引
    public int fragmentIndex;
    public TagSelectNode parentNode;
    public TagSelectChildren children = new TagSelectChildren();

    // 控制该节点是否被选中，若选中在下方区域显示
    public boolean select;

    public TagSelectNode() {
    }

    /**
     * Reads only the keys listed here, each as a string, and uses "" when a key is absent. name,
     * seq, parentId, regionCode, idpath, namepath and parentNode are not set here, so name stays
     * null and seq keeps its initial value.
     */
    public TagSelectNode(JsonObject jsonNode) {
        id = jsonNode.has("id") ? jsonNode.get("id").getAsString() : "";
        key = jsonNode.has("key") ? jsonNode.get("key").getAsString() : "";
        text = jsonNode.has("text") ? jsonNode.get("text").getAsString() : "";
        level = jsonNode.has("level") ? jsonNode.get("level").getAsString() : "";
        icon = jsonNode.has("icon") ? jsonNode.get("icon").getAsString() : "";
        compare = jsonNode.has("compare") ? jsonNode.get("compare").getAsString() : "";
        dimension = jsonNode.has("dimension") ? jsonNode.get("dimension").getAsString() : "";
        color = jsonNode.has("color") ? jsonNode.get("color").getAsString() : "";
        match_result = jsonNode.has("match_result") ? jsonNode.get("match_result").getAsString() : "";
        bgcolor = jsonNode.has("bgcolor") ? jsonNode.get("bgcolor").getAsString() : "";
        iconname = jsonNode.has("iconname") ? jsonNode.get("iconname").getAsString() : "";
    }

    public void addChild(TagSelectNode child) {
        this.children.addChild(child);
    }

    /**
     * Skips delegation when there are no children; the container decides the ordering itself.
     */
    public void sortChildren() {
        if (this.children == null || this.children.getSize() == 0) return;
        this.children.sortChildren();
    }
}
