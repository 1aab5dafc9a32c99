/*
 * Supplies the logic-expression runtime's LEOperation callbacks: a numeric id from ServiceID, the
 * current time from TrueTimeService, and fields of the signed-in account looked up by lowercase
 * key. Page data always comes back as an empty string here.
 */
package com.ixrenix.apaas.engine.js.logicexpression;

import com.ixrenix.apaas.engine.persistence.ServiceID;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.servicese.truetime.TrueTimeService;

import java.util.Arrays;

public class EngineLEOperation implements LEOperation {
    @Override
    public Long getUniversalUniqueId() {
        return ServiceID.INSTANCE.getLongID();
    }

    @Override
    public String getTrueTime() {
        return TrueTimeService.getTrueTime();
    }

    @Override
    public String getUserInfoFieldValue(String key) {
        // With no signed-in account, every key yields "" rather than null.
        AccountInfo accountInfo = UserInfo.Companion.getAccountInfo();
        if (accountInfo == null) {
            return "";
        }
        // Keys are matched exactly and case-sensitively, so "OrgCode" falls through to "", and a
        // null key throws when switched on. "ctcode" and "categorycode" are aliases that read the
        // same getter.
        switch (key) {
            case "userinfoid":
                return accountInfo.getUserInfoID();
            case "tenantcode":
                return accountInfo.getTenantCode();
            case "tenantname":
                return accountInfo.getTenantName();
            case "ctcode":
                return accountInfo.getCategoryCode();
            case "orgcode":
                return accountInfo.getOrgCode();
            case "orgname":
                return accountInfo.getOrgName();
            case "mbcode":
                return accountInfo.getMbCode();
            case "codepath":
                return accountInfo.getCodePath();
            case "appcode":
                return accountInfo.getAppCode();
            case "userinfoname":
                return accountInfo.getUserInfoName();
            case "refpositionid":
                return accountInfo.getRefPositionID();
            case "orgstructtypeid":
                return accountInfo.getOrgStructTypeID();
            case "phonenumber":
                return accountInfo.getPhoneNumber();
            case "positionname":
                return accountInfo.getPositionName();
            case "categorycode":
                return accountInfo.getCategoryCode();
            case "subpdcodes":
                // Array fields are rendered with Arrays.toString, so codes {"A","B"} become "[A,
                // B]", not a JSON array.
                return Arrays.toString(accountInfo.getSubPdCodes());
            case "refpositionname":
                return accountInfo.getRefPositionName();
            case "accountcode":
                return accountInfo.getAccountCode();
            case "appcodes":
                return Arrays.toString(accountInfo.getAppCodes());
            case "positionid":
                return accountInfo.getPositionID();
            case "jobnumber":
                return accountInfo.getJobNumber();
        }
        // Any key not listed above, including an empty one, returns "".
        return "";
    }

    @Override
    public String getPageData(String key) {
        return "";
    }
}
