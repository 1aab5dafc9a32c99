/*
 * Holds one entry of the recipient tree as a serializable bean with plain accessors, plus an index
 * letter taken from its pinyin. getPinyin and getFirstApha never return null: a null pinyin reads
 * back as an empty string, and the index letter is always a single upper-case A to Z or "#".
 */
package ixrenix.quarora.workreports.recipient.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One row of the recipient tree: a person (type "1", keyed by userid) or an organization (type "2",
 * keyed by organId), hung under parentOrganId.
 */
public class RecipientBean implements Serializable {
    private String organId;
    private String parentOrganId;
    private String userid;
    private String avator;
    private String name;
    private String station;
    private String positionID;
    private String organName;
    private String fullName;
    private String type;
    private String pinyin;
    /**
     * The row's check state. It is a plain flag that starts false and changes only through
     * setSelectStatus.
     */
    private boolean selectStatus;

    public String getOrganId() { return organId; }
    public void setOrganId(String organId) { this.organId = organId; }
    public String getParentOrganId() { return parentOrganId; }
    public void setParentOrganId(String parentOrganId) { this.parentOrganId = parentOrganId; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getAvator() { return avator; }
    public void setAvator(String avator) { this.avator = avator; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStation() { return station; }
    public void setStation(String station) { this.station = station; }
    public String getPositionID() { return positionID; }
    public void setPositionID(String positionID) { this.positionID = positionID; }
    public String getOrganName() { return organName; }
    public void setOrganName(String organName) { this.organName = organName; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /**
     * Only the getter substitutes the empty string. The field itself stays null, so getFirstApha
     * still sees null.
     */
    public String getPinyin() { return pinyin == null ? "" : pinyin; }
    public void setPinyin(String pinyin) { this.pinyin = pinyin; }
    public boolean isSelectStatus() { return selectStatus; }
    public void setSelectStatus(boolean selectStatus) { this.selectStatus = selectStatus; }

    /** The upper-case first letter of the pinyin, or "#" when it does not start with a letter. */
    public String getFirstApha() {
        // TextUtils.isEmpty is true for both null and "". Either case returns "#" before charAt(0)
        // is reached, which would throw on an empty string.
        if (TextUtils.isEmpty(pinyin)) return "#";
        // Only the first character counts. "zhang" gives 'Z' and so "Z"; "3abc" gives '3', which
        // is outside 'A'..'Z', and so "#". An accented letter upper-cases to a character outside
        // that range, so it also gives "#".
        char c = Character.toUpperCase(pinyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
