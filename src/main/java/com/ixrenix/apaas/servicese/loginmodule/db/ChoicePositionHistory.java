/*
 * Holds one remembered position choice as a greenDAO entity. ChoicePositionHistoryDao reads and
 * writes each field through these getters and setters. id is the TEXT primary key, updateTime is a
 * NOT NULL integer, and the tokens and account data are stored as plain strings.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

/**
 * Position that an account chose in a tenant, with the account JSON and the tokens of that login
 * (table CHOICE_POSITION_HISTORY); LoginOperation.preLogin reuses them on the same day.
 */
public class ChoicePositionHistory {
    /**
     * The fields have package access, so code in this package can reach them directly, though the
     * DAO uses the accessors; id is the primary key, and a row written with a null id is rejected
     * by its NOT NULL constraint.
     */
    String id;
    String accountCode;
    String choiceTenantCode;
    String choicePositionID;
    String accountInfoStr;
    String token;
    String tokenExpires;
    String refreshToken;
    /**
     * A primitive long, so an entity never lacks a time: a new entity starts at 0, and the DAO
     * always binds this field to UPDATE_TIME.
     */
    long updateTime;

    public ChoicePositionHistory() {
    }

    /**
     * The arguments follow the table's column order 0 to 8, the same order that the DAO's
     * Properties ordinals use.
     */
    public ChoicePositionHistory(String id, String accountCode, String choiceTenantCode,
            String choicePositionID, String accountInfoStr, String token, String tokenExpires,
            String refreshToken, long updateTime) {
        this.id = id;
        this.accountCode = accountCode;
        this.choiceTenantCode = choiceTenantCode;
        this.choicePositionID = choicePositionID;
        this.accountInfoStr = accountInfoStr;
        this.token = token;
        this.tokenExpires = tokenExpires;
        this.refreshToken = refreshToken;
        this.updateTime = updateTime;
    }
    public String getId() {
        return this.id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getAccountCode() {
        return this.accountCode;
    }
    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }
    public String getChoiceTenantCode() {
        return this.choiceTenantCode;
    }
    public void setChoiceTenantCode(String choiceTenantCode) {
        this.choiceTenantCode = choiceTenantCode;
    }
    public String getChoicePositionID() {
        return this.choicePositionID;
    }
    public void setChoicePositionID(String choicePositionID) {
        this.choicePositionID = choicePositionID;
    }
    public String getAccountInfoStr() {
        return this.accountInfoStr;
    }
    public void setAccountInfoStr(String accountInfoStr) {
        this.accountInfoStr = accountInfoStr;
    }
    public String getToken() {
        return this.token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getTokenExpires() {
        return this.tokenExpires;
    }
    public void setTokenExpires(String tokenExpires) {
        this.tokenExpires = tokenExpires;
    }
    public String getRefreshToken() {
        return this.refreshToken;
    }
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
    public long getUpdateTime() {
        return this.updateTime;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
