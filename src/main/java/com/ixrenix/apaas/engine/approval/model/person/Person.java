/*
 * Holds one member record as Gson maps it from JSON: the member's name, id and phone number, plus
 * the post and organization they belong to along with the parent post and organization ids. Those
 * fields have getters but no setters, so their values come only from deserialization. A checked
 * flag adds a selection state on top.
 */
package com.ixrenix.apaas.engine.approval.model.person;

import com.google.gson.annotations.SerializedName;

public class Person {

    @SerializedName("af_membername")
    private String memberName;

    @SerializedName("af_memberid")
    private String memberId;

    @SerializedName("af_postname")
    private String postName;

    @SerializedName("af_postid")
    private String postId;

    @SerializedName("af_parentpostid")
    private String parentPostId;

    @SerializedName("af_phonenumber")
    private String phoneNumber;

    @SerializedName("af_orgid")
    private String orgId;

    @SerializedName("af_orgname")
    private String orgName;

    @SerializedName("af_parentorgid")
    private String parentOrgId;

    /**
     * Has no SerializedName, so Gson would map it under its own field name; setChecked is the only
     * writer in this class, so it carries selection state rather than server data.
     */
    private boolean isChecked;

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostName() {
        return postName;
    }

    public String getParentPostId() {
        return parentPostId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getParentOrgId() {
        return parentOrgId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
