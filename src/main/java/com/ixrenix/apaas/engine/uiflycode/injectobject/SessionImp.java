/*
 * Gives scripts read-only access to the signed-in account. Every getter except getCTCode reads one
 * field from UserInfo.Companion.getAccountInfo() on each call, so results follow whichever account
 * is current at that moment. Unlike the other injected objects, it has no operation type, callback
 * or constructor.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;

@FlyCodeAnnotation(name = "SessionImp")
public class SessionImp {

    @FlyCodeAnnotation(name = "getMBCode")
    public String getMBCode() {
        return UserInfo.Companion.getAccountInfo().getMbCode();
    }

    @FlyCodeAnnotation(name = "getOrgCode")
    public String getOrgCode() {
        return UserInfo.Companion.getAccountInfo().getOrgCode();
    }

    @FlyCodeAnnotation(name = "getAccode")
    public String getAccode() {
        return UserInfo.Companion.getAccountInfo().getAccountCode();
    }

    @FlyCodeAnnotation(name = "getUserCode")
    public String getUserCode() {
        return UserInfo.Companion.getAccountInfo().getUserInfoID();
    }

    @FlyCodeAnnotation(name = "getCodePath")
    public String getCodePath() {
        return UserInfo.Companion.getAccountInfo().getCodePath();
    }

    @FlyCodeAnnotation(name = "getPSCode")
    public String getPSCode() {
        return UserInfo.Companion.getAccountInfo().getPositionID();
    }

    @FlyCodeAnnotation(name = "getRPScode")
    public String getRPScode() {
        return UserInfo.Companion.getAccountInfo().getRefPositionID();
    }

    @FlyCodeAnnotation(name = "getIsLeaforg")
    public String getIsLeaforg() {
        // The leaf-organisation flag reaches scripts as a String, not a boolean, exactly as the
        // account info returns it.
        return UserInfo.Companion.getAccountInfo().isLeafOrg();
    }

    @FlyCodeAnnotation(name = "getAppCode")
    public String getAppCode() {
        return UserInfo.Companion.getAccountInfo().getAppCode();
    }

    @FlyCodeAnnotation(name = "getAppCodes")
    public String[] getAppCodes() {
        // Returns the array from the account info unchanged; scripts get the String[] itself.
        return UserInfo.Companion.getAccountInfo().getAppCodes();
    }

    @FlyCodeAnnotation(name = "getSubpdCodes")
    public String[] getSubpdCodes() {
        return UserInfo.Companion.getAccountInfo().getSubPdCodes();
    }

    @FlyCodeAnnotation(name = "getCategoryCode")
    public String getCategoryCode() {
        return UserInfo.Companion.getAccountInfo().getCategoryCode();
    }

    @FlyCodeAnnotation(name = "getCTCode")
    public String getCTCode() {
        // Returns a fixed string that does not depend on the account info.
        return "3";
    }

}
