/*
 * Holds one department or member row of the picker tree together with the flags expand, show,
 * requestIng and checked that travel with it. The tree is linked both ways: parent points up and
 * children points down. getLevel walks the parent chain to find the depth, and isContainChild
 * looks through the direct children by memberid.
 */
package com.ixrenix.apaas.widget.view.memberpicker.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A department or a member of the organisation tree of the member picker. A member has a
 * memberid; a department has an orgstructid and loads its members on demand.
 */
public class Node implements Serializable {
    private String id;
    private String key;
    private String name;
    private String text;
    private String code;
    private String memberid;
    private String orgstructid;
    private String parentid;
    private String idpath;
    private String textpath;
    private String type;
    private String jobNumber;
    private String phoneNumber;
    private String positionName;
    private String orgStructName;
    private String sex;
    private boolean expand;
    private boolean show;
    private boolean requestIng;
    /**
     * Public as well as reachable through isChecked and setChecked; both paths read and write this
     * same field.
     */
    public boolean checked;
    /**
     * Null for a root; isRoot and getLevel both rest on this.
     */
    private Node parent;
    /**
     * Starts as an empty list rather than null, so a fresh node can be iterated at once.
     */
    private List<Node> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getOrgstructid() {
        return orgstructid;
    }

    public void setOrgstructid(String orgstructid) {
        this.orgstructid = orgstructid;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getIdpath() {
        return idpath;
    }

    public void setIdpath(String idpath) {
        this.idpath = idpath;
    }

    public String getTextpath() {
        return textpath;
    }

    public void setTextpath(String textpath) {
        this.textpath = textpath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getOrgStructName() {
        return orgStructName;
    }

    public void setOrgStructName(String orgStructName) {
        this.orgStructName = orgStructName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isRequestIng() {
        return requestIng;
    }

    public void setRequestIng(boolean requestIng) {
        this.requestIng = requestIng;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        // Sets only this side of the link; the parent's children list is not changed here.
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public void setChildren(List<Node> children) {
        // Replaces the list reference itself; the new children's parent links are not touched
        // here.
        this.children = children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Recursive: a root is level 0, its child is level 1, and a grandchild is level 2, one step
     * for each parent above it.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * Whether a member with this id already hangs below this department.
     */
    public boolean isContainChild(String memberid) {
        // Looks only at the direct children, not at deeper levels; a child whose memberid is null
        // never matches.
        for (Node child : children) {
            // A null memberid argument matches nothing, so the method returns false for it.
            if (memberid != null && memberid.equals(child.getMemberid())) return true;
        }
        return false;
    }
}
