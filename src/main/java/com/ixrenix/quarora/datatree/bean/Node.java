package com.ixrenix.quarora.datatree.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the data tree (an organization, a sales area, a region...). Serializable so the picked
 * node travels in a Bundle; its place in the tree (parent, children) and its expansion are set by
 * TreeHelper. Its values (@Expose) are what the data-tree widget reports as JSON.
 */
public class Node implements Serializable {
    @Expose
    private String id;
    @Expose
    private String parentid;
    @Expose
    private String text;
    @Expose
    private String key;
    @Expose
    private String code;
    @Expose
    private String type;
    @Expose
    private String idpath;
    @Expose
    private String textpath;
    private boolean isChecked;
    private boolean isExpand;
    private int icon = -1;
    /** Nodes fresh from the data take the default expansion once; later they keep the user's. */
    public boolean isNewAdd = true;
    public int iconExpand = -1;
    public int iconNoExpand = -1;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getParentid() { return parentid; }
    public void setParentid(String parentid) { this.parentid = parentid; }
    public String getText() { return text == null ? "" : text; }
    public void setText(String text) { this.text = text; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getIdpath() { return idpath; }
    public void setIdpath(String idpath) { this.idpath = idpath; }
    public String getTextpath() { return textpath; }
    public void setTextpath(String textpath) { this.textpath = textpath; }
    public boolean isChecked() { return isChecked; }
    public void setChecked(boolean checked) { isChecked = checked; }
    public boolean isExpand() { return isExpand; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public Node getParent() { return parent; }
    public void setParent(Node parent) { this.parent = parent; }
    public List<Node> getChildren() { return children; }

    /** Folding a node folds its whole branch. */
    public void setExpand(boolean expand) {
        isExpand = expand;
        isNewAdd = false;
        if (!expand) {
            for (Node child : children) child.setExpand(false);
        }
    }

    public boolean isRoot() { return parent == null; }

    public boolean isLeaf() { return children.isEmpty(); }

    public boolean isParentExpand() { return parent != null && parent.isExpand(); }

    /** The depth below the root: 0 for a root. */
    public int getLevel() { return parent == null ? 0 : parent.getLevel() + 1; }
}
