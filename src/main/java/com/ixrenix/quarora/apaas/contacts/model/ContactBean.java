/*
 * A plain Serializable holder for one contacts row, so it can be passed in Intent extras or
 * Bundles; it has one getter and setter per field and no logic of its own. Nothing is validated,
 * defaulted or trimmed, so every field is null until set, and callers must handle rows that lack a
 * column.
 */
package com.ixrenix.quarora.apaas.contacts.model;

import java.io.Serializable;

/**
 * A row of the contacts: a person (type "1", from pl_contact) or an organisation node (type "2",
 * from pl_contactorg), placed in the organisation tree by nodeID and parentNodeID.
 */
public class ContactBean implements Serializable {
    /**
     * Kept as text, so tests must compare it with "1" or "2" as strings, not as numbers.
     */
    private String type;
    private String contactId;
    private String beanName;
    private String orgname;
    private String fullname;
    private String phonenumber;
    private String email;
    private String pinyin;
    private String firstAlpha;
    private String positionName;
    /**
     * Spelled avator throughout; a mapping that fills this bean by property name must use that
     * spelling.
     */
    private String avator;
    private String shortnumber;
    private String qqnumber;
    private String wechatnum;
    private String telenumber;
    /**
     * Together with parentNodeID this places the row in the organisation tree; both are kept as
     * text exactly as loaded.
     */
    private String nodeID;
    private String parentNodeID;

    /**
     * Setters change this instance in place; a Node built from this bean keeps the same reference,
     * so it sees the change through getData.
     */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContactId() { return contactId; }
    public void setContactId(String contactId) { this.contactId = contactId; }
    public String getBeanName() { return beanName; }
    public void setBeanName(String beanName) { this.beanName = beanName; }
    public String getOrgname() { return orgname; }
    public void setOrgname(String orgname) { this.orgname = orgname; }
    public String getFullname() { return fullname; }
    public void setFullname(String fullname) { this.fullname = fullname; }
    public String getPhonenumber() { return phonenumber; }
    public void setPhonenumber(String phonenumber) { this.phonenumber = phonenumber; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPinyin() { return pinyin; }
    public void setPinyin(String pinyin) { this.pinyin = pinyin; }
    public String getFirstAlpha() { return firstAlpha; }
    public void setFirstAlpha(String firstAlpha) { this.firstAlpha = firstAlpha; }
    public String getPositionName() { return positionName; }
    public void setPositionName(String positionName) { this.positionName = positionName; }
    public String getAvator() { return avator; }
    public void setAvator(String avator) { this.avator = avator; }
    public String getShortnumber() { return shortnumber; }
    public void setShortnumber(String shortnumber) { this.shortnumber = shortnumber; }
    public String getQqnumber() { return qqnumber; }
    public void setQqnumber(String qqnumber) { this.qqnumber = qqnumber; }
    public String getWechatnum() { return wechatnum; }
    public void setWechatnum(String wechatnum) { this.wechatnum = wechatnum; }
    public String getTelenumber() { return telenumber; }
    public void setTelenumber(String telenumber) { this.telenumber = telenumber; }
    public String getNodeID() { return nodeID; }
    public void setNodeID(String nodeID) { this.nodeID = nodeID; }
    public String getParentNodeID() { return parentNodeID; }
    public void setParentNodeID(String parentNodeID) { this.parentNodeID = parentNodeID; }
}
