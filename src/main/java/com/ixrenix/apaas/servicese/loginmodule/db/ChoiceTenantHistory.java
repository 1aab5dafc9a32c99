/*
 * A mutable record with no checks on its values. The fields have package access, so classes in the
 * same package can read or set them directly as well as through the getters and setters. Both
 * constructors store exactly what they are given.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

/**
 * Tenant and product version that an account chose at its last login (table CHOICE_TENANT_HISTORY).
 */
public class ChoiceTenantHistory {
    String id;
    String accountCode;
    String choiceTenantCode;
    String choiceProductVersionCode;
    /**
     * Stays 0 when the record is built with the no-argument constructor.
     */
    long updateTime;

    /**
     * Leaves every String field null and updateTime 0 until the setters fill them.
     */
    public ChoiceTenantHistory() {
    }

    public ChoiceTenantHistory(String id, String accountCode, String choiceTenantCode,
            String choiceProductVersionCode, long updateTime) {
        this.id = id;
        this.accountCode = accountCode;
        this.choiceTenantCode = choiceTenantCode;
        this.choiceProductVersionCode = choiceProductVersionCode;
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
    public String getChoiceProductVersionCode() {
        return this.choiceProductVersionCode;
    }
    public void setChoiceProductVersionCode(String choiceProductVersionCode) {
        this.choiceProductVersionCode = choiceProductVersionCode;
    }
    public long getUpdateTime() {
        return this.updateTime;
    }
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
