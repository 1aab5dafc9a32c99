/*
 * Holds one saved login record per account: the key, the typed account and password, three
 * alternative user names, a display name, text copies of account info, tenant and position lists,
 * the chosen tenant, product version and position, plus a login type and a timestamp.
 * LastLoginInfoHistoryDao maps each field to a table column in a fixed order, and UserInfoDB
 * builds, queries and edits these records.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

public class LastLoginInfoHistory {
    /**
     * Primary key of the row; UserInfoDB fills it with the account code and looks records up by
     * it. The fields are package-private so UserInfoDB can assign choicePositionStr and updateTime
     * directly.
     */
    String id = "";
    String account = "";
    String username1 = "";
    String username2 = "";
    String username3 = "";
    String password = "";
    String entName = "";
    /**
     * Text forms produced by getRawValue().toString() on the matching objects; tenantsStr and
     * positionsStr hold bracketed, comma-joined lists of such texts.
     */
    String accountInfoStr = "";
    String tenantsStr = "";
    String positionsStr = "";
    String choiceTenantStr = "";
    String choiceProductVersionStr = "";
    String choicePositionStr = "";
    /**
     * Defaults to 1, and updateTime to 0, when the no-argument constructor is used; both map to
     * NOT NULL columns.
     */
    int loginType = 1;
    long updateTime = 0;
    /**
     * Leaves every field at its declared default, so the string fields start as empty strings
     * rather than null.
     */
    public LastLoginInfoHistory() {
    }
    /**
     * Argument order matches the column order 0 to 14 used by readEntity, which passes null for
     * any text column stored as NULL and so overrides the empty-string defaults.
     */
    public LastLoginInfoHistory(String id, String account, String username1,
            String username2, String username3, String password, String entName,
            String accountInfoStr, String tenantsStr, String positionsStr,
            String choiceTenantStr, String choiceProductVersionStr,
            String choicePositionStr, int loginType, long updateTime) {
        this.id = id;
        this.account = account;
        this.username1 = username1;
        this.username2 = username2;
        this.username3 = username3;
        this.password = password;
        this.entName = entName;
        this.accountInfoStr = accountInfoStr;
        this.tenantsStr = tenantsStr;
        this.positionsStr = positionsStr;
        this.choiceTenantStr = choiceTenantStr;
        this.choiceProductVersionStr = choiceProductVersionStr;
        this.choicePositionStr = choicePositionStr;
        this.loginType = loginType;
        this.updateTime = updateTime;
    }
    public String getId() {
        return this.id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getAccount() {
        return this.account;
    }
    public void setAccount(String account) {
        this.account = account;
    }
    public String getUsername1() {
        return this.username1;
    }
    public void setUsername1(String username1) {
        this.username1 = username1;
    }
    public String getUsername2() {
        return this.username2;
    }
    public void setUsername2(String username2) {
        this.username2 = username2;
    }
    public String getUsername3() {
        return this.username3;
    }
    public void setUsername3(String username3) {
        this.username3 = username3;
    }
    public String getPassword() {
        return this.password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getEntName() {
        return this.entName;
    }
    public void setEntName(String entName) {
        this.entName = entName;
    }
    public String getAccountInfoStr() {
        return this.accountInfoStr;
    }
    public void setAccountInfoStr(String accountInfoStr) {
        this.accountInfoStr = accountInfoStr;
    }
    public String getTenantsStr() {
        return this.tenantsStr;
    }
    public void setTenantsStr(String tenantsStr) {
        this.tenantsStr = tenantsStr;
    }
    public String getPositionsStr() {
        return this.positionsStr;
    }
    public void setPositionsStr(String positionsStr) {
        this.positionsStr = positionsStr;
    }
    public String getChoiceTenantStr() {
        return this.choiceTenantStr;
    }
    public void setChoiceTenantStr(String choiceTenantStr) {
        this.choiceTenantStr = choiceTenantStr;
    }
    public String getChoiceProductVersionStr() {
        return this.choiceProductVersionStr;
    }
    public void setChoiceProductVersionStr(String choiceProductVersionStr) {
        this.choiceProductVersionStr = choiceProductVersionStr;
    }
    public String getChoicePositionStr() {
        return this.choicePositionStr;
    }
    public void setChoicePositionStr(String choicePositionStr) {
        this.choicePositionStr = choicePositionStr;
    }
    public int getLoginType() {
        return this.loginType;
    }
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
    /**
     * Set from TrueTimeService.getTime() when saved; queries sort on it descending to pick the
     * newest record.
     */
    public long getUpdateTime() {
        return this.updateTime;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
