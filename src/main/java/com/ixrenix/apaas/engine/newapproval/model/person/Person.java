/*
 * A Gson-mapped member entry holding ids and names for the member, the post and the organisation,
 * plus parent post and parent organisation ids and a phone number. Apart from isChecked, all
 * fields are read-only after parsing. isChecked is a selection flag that callers toggle through
 * setChecked.
 */
package com.ixrenix.apaas.engine.newapproval.model.person;

import com.google.gson.annotations.SerializedName;

public class Person {

    @SerializedName("af_memberid")
    private String memberId;

    @SerializedName("af_membername")
    private String memberName;

    @SerializedName("af_postname")
    private String postName;

    @SerializedName("af_postid")
    private String postId;

    @SerializedName("af_parentpostid")
    private String parentPostId;

    @SerializedName("af_orgid")
    private String orgId;

    @SerializedName("af_orgname")
    private String orgName;

    @SerializedName("af_parentorgid")
    private String parentOrgId;

    @SerializedName("af_phonenumber")
    private String phoneNumber;

    /**
     * Has no "af_" key. Gson maps it only from a key named isChecked, so it normally starts false,
     * and setChecked changes it.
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
