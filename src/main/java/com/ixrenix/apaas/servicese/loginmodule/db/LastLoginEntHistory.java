/*
 * Holds a single mutable record of login and display settings made of thirty fields. Each field is
 * public and also has a getter and a setter. An object is built either all at once through the
 * positional constructor or empty and then filled through setters or direct field writes. No
 * method validates, converts or copies values, so a reader gets back exactly what was last stored,
 * including nulls.
 */
package com.ixrenix.apaas.servicese.loginmodule.db;

public class LastLoginEntHistory {

    /**
     * _id is a boxed Long, so it can be null, and it is null after the no-argument constructor
     * runs.
     */
    public Long _id;
    public String entName;
    public String business;
    public String config;
    /**
     * The flag fields use primitive boolean, so they cannot express "unset"; after the no-argument
     * constructor each one reads false.
     */
    public boolean supportsmslogin;
    public String resetPwdStrategy;
    public String logo;
    public String background;
    public String bgImageViewContentMode;
    public String skin;
    public String encryptpwd;
    public boolean forcechangepwd;
    public String initpassword;
    public String checkpwdexp;
    public String changepwdtip;
    public String openauths;
    public boolean offlinebgload;
    public String litheform;
    public String ipaas;
    /**
     * supportqrcodelogin is held as a String, unlike the boolean supportsmslogin. Nothing here
     * converts it, so any check on it is a comparison against whatever text was stored.
     */
    public String supportqrcodelogin;
    public String localizing;
    public String flyeye;
    public String tenantcode;
    public String showappsgroupname;
    public boolean forcecamera;
    public boolean startfalconservice;
    public String onlineservice;
    public boolean enablepagecache;
    public boolean pagecachecustomizable;
    public String protocol;

    /**
     * Arguments are assigned positionally in the order the fields are declared. Many neighbouring
     * parameters share a type, for example logo, background, bgImageViewContentMode and skin are
     * all String, and forcecamera and startfalconservice are both boolean. A swapped argument
     * therefore still compiles and silently stores a value in the wrong field.
     */
    public LastLoginEntHistory(Long _id, String entName, String business, String config, boolean supportsmslogin, String resetPwdStrategy, String logo, String background, String bgImageViewContentMode, String skin, String encryptpwd, boolean forcechangepwd, String initpassword, String checkpwdexp, String changepwdtip, String openauths, boolean offlinebgload, String litheform, String ipaas, String supportqrcodelogin, String localizing, String flyeye, String tenantcode, String showappsgroupname, boolean forcecamera, boolean startfalconservice, String onlineservice, boolean enablepagecache, boolean pagecachecustomizable, String protocol) {
        this._id = _id;
        this.entName = entName;
        this.business = business;
        this.config = config;
        this.supportsmslogin = supportsmslogin;
        this.resetPwdStrategy = resetPwdStrategy;
        this.logo = logo;
        this.background = background;
        this.bgImageViewContentMode = bgImageViewContentMode;
        this.skin = skin;
        this.encryptpwd = encryptpwd;
        this.forcechangepwd = forcechangepwd;
        this.initpassword = initpassword;
        this.checkpwdexp = checkpwdexp;
        this.changepwdtip = changepwdtip;
        this.openauths = openauths;
        this.offlinebgload = offlinebgload;
        this.litheform = litheform;
        this.ipaas = ipaas;
        this.supportqrcodelogin = supportqrcodelogin;
        this.localizing = localizing;
        this.flyeye = flyeye;
        this.tenantcode = tenantcode;
        this.showappsgroupname = showappsgroupname;
        this.forcecamera = forcecamera;
        this.startfalconservice = startfalconservice;
        this.onlineservice = onlineservice;
        this.enablepagecache = enablepagecache;
        this.pagecachecustomizable = pagecachecustomizable;
        this.protocol = protocol;
    }

    /**
     * Leaves every object field, including _id, as null and every boolean as false, so callers
     * must set whatever they later read.
     */
    public LastLoginEntHistory() {
    }

    /**
     * The accessor names keep the field's leading underscore, so the pair is get_id and set_id.
     */
    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * The boolean accessors use the get prefix rather than is; forcecamera is the one field that
     * also has an is-style getter.
     */
    public boolean getSupportsmslogin() {
        return supportsmslogin;
    }

    public void setSupportsmslogin(boolean supportsmslogin) {
        this.supportsmslogin = supportsmslogin;
    }

    public String getResetPwdStrategy() {
        return resetPwdStrategy;
    }

    public void setResetPwdStrategy(String resetPwdStrategy) {
        this.resetPwdStrategy = resetPwdStrategy;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public String getEncryptpwd() {
        return encryptpwd;
    }

    public void setEncryptpwd(String encryptpwd) {
        this.encryptpwd = encryptpwd;
    }

    public boolean getForcechangepwd() {
        return forcechangepwd;
    }

    public void setForcechangepwd(boolean forcechangepwd) {
        this.forcechangepwd = forcechangepwd;
    }

    public String getInitpassword() {
        return initpassword;
    }

    public void setInitpassword(String initpassword) {
        this.initpassword = initpassword;
    }

    public String getCheckpwdexp() {
        return checkpwdexp;
    }

    public void setCheckpwdexp(String checkpwdexp) {
        this.checkpwdexp = checkpwdexp;
    }

    public String getChangepwdtip() {
        return changepwdtip;
    }

    public void setChangepwdtip(String changepwdtip) {
        this.changepwdtip = changepwdtip;
    }

    public String getOpenauths() {
        return openauths;
    }

    public void setOpenauths(String openauths) {
        this.openauths = openauths;
    }

    public boolean getOfflinebgload() {
        return offlinebgload;
    }

    public void setOfflinebgload(boolean offlinebgload) {
        this.offlinebgload = offlinebgload;
    }

    public String getLitheform() {
        return litheform;
    }

    public void setLitheform(String litheform) {
        this.litheform = litheform;
    }

    public String getIpaas() {
        return ipaas;
    }

    public void setIpaas(String ipaas) {
        this.ipaas = ipaas;
    }

    public String getSupportqrcodelogin() {
        return supportqrcodelogin;
    }

    public void setSupportqrcodelogin(String supportqrcodelogin) {
        this.supportqrcodelogin = supportqrcodelogin;
    }

    public String getLocalizing() {
        return localizing;
    }

    public void setLocalizing(String localizing) {
        this.localizing = localizing;
    }

    public String getFlyeye() {
        return flyeye;
    }

    public void setFlyeye(String flyeye) {
        this.flyeye = flyeye;
    }

    public String getTenantcode() {
        return tenantcode;
    }

    public void setTenantcode(String tenantcode) {
        this.tenantcode = tenantcode;
    }

    public String getShowappsgroupname() {
        return showappsgroupname;
    }

    public void setShowappsgroupname(String showappsgroupname) {
        this.showappsgroupname = showappsgroupname;
    }

    public String getOnlineservice() {
        return onlineservice;
    }

    public void setOnlineservice(String onlineservice) {
        this.onlineservice = onlineservice;
    }

    public boolean getEnablepagecache() {
        return enablepagecache;
    }

    public void setEnablepagecache(boolean enablepagecache) {
        this.enablepagecache = enablepagecache;
    }

    public boolean getPagecachecustomizable() {
        return pagecachecustomizable;
    }

    public void setPagecachecustomizable(boolean pagecachecustomizable) {
        this.pagecachecustomizable = pagecachecustomizable;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * These accessors sit apart from the fields' declaration order, but they read and write
     * bgImageViewContentMode directly, like the others.
     */
    public String getBgImageViewContentMode() {
        return bgImageViewContentMode;
    }

    public void setBgImageViewContentMode(String bgImageViewContentMode) {
        this.bgImageViewContentMode = bgImageViewContentMode;
    }

    /**
     * isForcecamera and getForcecamera below both return the same field, so either name yields an
     * identical value.
     */
    public boolean isForcecamera() {
        return forcecamera;
    }

    public void setForcecamera(boolean forcecamera) {
        this.forcecamera = forcecamera;
    }

    public boolean getForcecamera() {
        return forcecamera;
    }

    /**
     * This setter is placed before its getter; the order has no effect, and both touch only
     * startfalconservice.
     */
    public void setStartfalconservice(boolean startfalconservice) {
        this.startfalconservice = startfalconservice;
    }

    public boolean getStartfalconservice() {
        return startfalconservice;
    }
}
