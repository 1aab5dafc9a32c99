/*
 * Keeps the auto-login flag as a boolean under key autoLogin in the SPHelper store named login.
 * markAutoLogin sets it true, clearAutoLogin sets it false, and isAutoLogin reads it, giving false
 * when it was never written.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPHelper

class LoginOperationConst { companion object {
    //自动登录
    private var name = "login"
    var positionLogin = "positionLogin"
    private var autoLogin = "autoLogin"

    fun markAutoLogin() {
        SPHelper.putBoolean(ApplicationContext.context, name, autoLogin, true)
    }

    fun clearAutoLogin() {
        SPHelper.putBoolean(ApplicationContext.context, name, autoLogin, false)
    }

    fun isAutoLogin(): Boolean {
        return SPHelper.getBoolean(ApplicationContext.context, name, autoLogin, false)
    }
}
}
