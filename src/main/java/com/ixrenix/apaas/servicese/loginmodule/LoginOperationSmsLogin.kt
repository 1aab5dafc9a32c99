/*
 * Runs the SMS login flow as a suspend extension on LoginOperation. It signs in with account and
 * password, or, for auto-login, reloads the saved data from UserInfoDB. It then picks a tenant and
 * product version, switches tenant, checks for an app upgrade, binds the device and settles on a
 * position. Last, it saves every choice and marks the user as logged in. TokenStore is overwritten
 * at several steps, so the token saved at the end is whatever the last step stored. Any Exception
 * goes to the catch block, which logs it, runs forceLogoutIfNeed, resets taskGroup and reports the
 * failure.
 */
package com.ixrenix.apaas.servicese.loginmodule

import android.app.Activity

import com.ixrenix.apaas.service.appupgrade.AppUpgradeManager
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistory
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginBizHttpException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginOperationException
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager
import com.ixrenix.apaas.servicese.truetime.TrueTimeService

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * completionHandler is never called here directly; it is handed to smsLoginSucceeded or
 * smsLoginFailed, which are launched on the main dispatcher.
 */
internal suspend fun LoginOperation.smsLoginBody(
    scope: CoroutineScope,
    isAutologin: Boolean,
    account: String,
    password: String,
    completionHandler: (BizResult<Map<String, Any?>>) -> Int
) {
    try {
        // Holds every selection made below; at the end its fields are written to the cache and the
        // database.
        val loginRecordInfo = LoginRecordInfo()

        var tenants: Array<Tenant>
        // entName is only set on auto-login, so a manual login saves an empty entName.
        var entName = ""
        var lastLoginInfo: LastLoginInfoHistory? = null
        if (!isAutologin) {
            val result = smsLoginRequest(account, password)

            // The casts throw if a field is missing or is not a String, and the catch block below
            // turns that into a failed login.
            val token = result.dataAsJSON()["token"] as String
            val tokenExpires = result.dataAsJSON()["tokenexpires"] as String
            val refreshToken = result.dataAsJSON()["refreshtoken"] as String
            TokenStore.store(token, tokenExpires, refreshToken)

            // The server Date header is parsed in an English locale to get server time for
            // TrueTimeService. If parsing fails, the whole login is aborted through the catch
            // block.
            result.response!!.headers.get("Date")?.let { data ->
                val sdf = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
                TrueTimeService.adjustTime(sdf.parse(data).time)
            }

            tenants = Tenant.arrayFromJSON(result.dataAsJSON()["tenants"] as JSONArray)
        } else {
            // An account with no stored auto-login record fails at once.
            lastLoginInfo = UserInfoDB.getLastLoginInfo(account)
                ?: throw LoginOperationException("没有对应的自动登录信息")
            entName = lastLoginInfo.entName
            tenants = Tenant.arrayFromJSON(JSONArray(lastLoginInfo.tenantsStr))
        }

        loginRecordInfo.tenants = tenants

        if (tenants.isEmpty()) {
            throw LoginOperationException("帐号没有关联租户")
        }

        // 验证为1个租户，且1个产品环境时，不用选择
        if (tenants.size == 1 && tenants[0].productVersions.size == 1) {
            loginRecordInfo.choiceTenant = tenants[0]
            loginRecordInfo.choiceProductVersion = tenants[0].productVersions[0]
        } else {
            // 从最近使用记录中选择
            var tenantChoose:Pair<Tenant, Tenant.ProductVersion>? = null
            // Only the auto-login branch sets lastLoginInfo, so a manual login with several
            // tenants or product versions always shows the menu.
            if (lastLoginInfo != null) {
                val tmpTenant = Tenant.fromJSON(JSONObject(lastLoginInfo.choiceTenantStr))
                var choiceTenant = tenants.firstOrNull {
                    it.code == tmpTenant.code
                }
                if (choiceTenant != null) {
                    val tmpProduct = Tenant.ProductVersion.fromJSON(JSONObject(lastLoginInfo.choiceProductVersionStr))
                    // The last choice is matched by code. If the tenant or the product is no
                    // longer listed, the menu is used instead.
                    val choiceProductVersion = choiceTenant.productVersions.firstOrNull { it.code == tmpProduct.code }
                    if (choiceProductVersion != null) {
                        tenantChoose = Pair(choiceTenant, choiceProductVersion)
                    }
                }
            }
            tenantChoose = tenantChoose ?: popMenuSelectTenant(tenants)
            loginRecordInfo.choiceTenant = tenantChoose.first
            loginRecordInfo.choiceProductVersion = tenantChoose.second
        }

        if (isAutologin) {
            // lastLoginInfo is non-null here because the auto-login branch above either assigned
            // it or threw. This step restores the token saved for the last used position under the
            // chosen tenant.
            val choicePositionStr = Position.fromJSON(JSONObject(lastLoginInfo!!.choicePositionStr))
            val lastUserInfo = UserInfoDB.getChoicePosition(lastLoginInfo.id, loginRecordInfo.choiceTenant!!.code).firstOrNull() {
                it.choicePositionID == choicePositionStr.positionID
            } ?: throw LoginOperationException("没有对应的岗位自动登录信息")
            TokenStore.store(lastUserInfo.token, lastUserInfo.tokenExpires, lastUserInfo.refreshToken)
        }

        val chooseTenantRet = chooseTenantRequest(
            loginRecordInfo.choiceTenant!!.accountCode,
            loginRecordInfo.choiceTenant!!.code,
            loginRecordInfo.choiceProductVersion!!.productCode,
            loginRecordInfo.choiceProductVersion!!.code
        )

        // Stores the tenant-switch response data as text in TokenStore.
        TokenStore.store(chooseTenantRet.dataToString())

        // 初始化PAAS地址
        val bizEndpoint = loginRecordInfo.choiceTenant!!.cloudServ.bizAPI?.endpoint
        // The business endpoint is only replaced when the tenant gives a non-empty one; otherwise
        // the current address stays.
        if (!bizEndpoint.isNullOrEmpty()) {
            BizHttpAddress.setBizEndpoint(loginRecordInfo.choiceTenant!!.cloudServ.bizAPI!!.endpoint)
        }
        // 检查应用更新
        val updateSta = AppUpgradeManager.checkUpdate(activity as Activity, SmsLoginCheckUpdateRet(this))
        // Once a download has started, this returns without calling completionHandler and without
        // setting the logged-in flag.
        if (updateSta == AppUpgradeManager.SelectedResult.STARTDOWNLOAD) {
            return
        }

        bindingDeviceRequest()

        val responseDataJson = getAccountInfoRequest()
        // With one position the first account info response is used as is. With several, a second
        // request is sent with the chosen positionID.
        val positions = AccountInfo.hadMutliPosition(responseDataJson.dataAsJSON())
        if (positions.isEmpty()) {
            throw LoginOperationException("帐号没有关联岗位")
        } else if (positions.size == 1) {
            val info = AccountInfo.fromJSON(responseDataJson.dataAsJSON())
            loginRecordInfo.accountInfo = info
            loginRecordInfo.positions = positions
            loginRecordInfo.choicePosition = positions[0]

            TokenStore.store(info.token)
        } else {
            // 判断最近使用里面的岗位有没有待选的
            var choicePositionSta = if (lastLoginInfo != null) {
                val choicePositionStr = Position.fromJSON(JSONObject(lastLoginInfo.choicePositionStr))
                positions.firstOrNull { it.positionID == choicePositionStr.positionID }
            } else {
                null
            }
            choicePositionSta = choicePositionSta ?: popMenuSelectPosition(positions)

            val responseDataJson = getAccountInfoRequest(choicePositionSta.positionID)
            loginRecordInfo.accountInfo = AccountInfo.fromJSON(responseDataJson.dataAsJSON())
            loginRecordInfo.positions = positions
            loginRecordInfo.choicePosition = choicePositionSta

            TokenStore.store(loginRecordInfo.accountInfo!!.token)
        }

        registerPushRequest()
        // By this point TokenStore holds the final token, so the values saved below are the ones a
        // later auto-login restores through getChoicePosition.
        UserInfo.storeCache(loginRecordInfo.choiceTenant!!, loginRecordInfo.accountInfo!!, loginRecordInfo.choicePosition!!)
        initUserBizPath()
        UserInfoDB.saveChoiceTenant(
            loginRecordInfo.accountInfo!!.accountCode,
            loginRecordInfo.choiceTenant!!.code,
            loginRecordInfo.choiceProductVersion!!.code
        )
        UserInfoDB.saveChoicePosition(
            loginRecordInfo.accountInfo!!.accountCode,
            loginRecordInfo.choiceTenant!!.code,
            loginRecordInfo.choicePosition!!.positionID,
            loginRecordInfo.accountInfo!!,
            TokenStore.token,
            TokenStore.tokenExpires,
            TokenStore.refreshToken
        )

        // An empty string is saved in place of the password.
        UserInfoDB.saveLastLoginInfo(account, "", entName, 2, loginRecordInfo.tenants, loginRecordInfo.positions, loginRecordInfo.accountInfo, loginRecordInfo.choiceTenant, loginRecordInfo.choiceProductVersion, loginRecordInfo.choicePosition)

        // 设置登录成功标志
        BizContext.setLogined(true)
        // 执行登录成功的回调
        ServiceLifecycleManager.performOnUserLogin()
        // Success is reported on the main thread, after the login flag and the lifecycle
        // callbacks.
        scope.launch(Dispatchers.Main) {
            smsLoginSucceeded(completionHandler)
        }
    } catch (throwable: Exception) {
        // Generic HTTP errors are wrapped as LoginBizHttpException. Cancel and business exceptions
        // pass through unchanged, so the handler can tell them apart.
        var error = throwable

        if (error is BizHttpException && error !is BizHttpCancelException && error !is BizHttpBusinessException) {
            error = LoginBizHttpException(error.message, error)
        }
        error.printStackTraceAndLog()

        // Cleanup runs before the failure callback is posted, so the handler sees the state after
        // logout.
        LoginOperation.forceLogoutIfNeed()
        taskGroup.reset()
        scope.launch(Dispatchers.Main) {
            smsLoginFailed(completionHandler, error)
        }
    }
}
