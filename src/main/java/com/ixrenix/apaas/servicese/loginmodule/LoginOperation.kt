/*
 * Signs a user in and out from an Android activity. It loads tenant settings, can reuse a saved
 * login from the same day, and runs the full password login. The password login asks the server
 * for the account's tenants, picks a tenant and product, checks for an app upgrade, binds the
 * device, picks a position, registers for push and saves every choice. Picks come from the last
 * saved login or from a popup menu. The public methods launch on the activity's lifecycleScope
 * using Dispatchers.IO and report back through callbacks posted to Dispatchers.Main. Every HTTP
 * helper goes through the shared taskGroup, so cancel() and the reset after a failure act on all
 * requests together. TokenStore, UserInfo, BizContext and UserInfoDB hold the shared login state
 * that these steps fill in and clear.
 */
package com.ixrenix.apaas.servicese.loginmodule

import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ixrenix.apaas.service.R
import com.ixrenix.apaas.service.appupgrade.AppUpgradeManager
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginBizHttpException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginInterruptException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginOperationException
import com.ixrenix.apaas.servicese.loginmodule.exception.LoginProcessException
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig
import com.ixrenix.apaas.servicese.multiplatconfig.data.EntCommConfig
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.DesUtil
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.md5
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.widget.TipDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity supplies the lifecycleScope for every coroutine here, the localized strings for
 * error messages and the host for dialogs and popup menus.
 */
class LoginOperation(val activity: AppCompatActivity) {

    /**
     * Every request helper below runs through this group, so cancel() and taskGroup.reset() in
     * login's catch block apply to all of them at once.
     */
    val taskGroup = BizTaskGroup()

    /**
     * Only calls taskGroup.cancelAll; the coroutines launched on lifecycleScope are not touched
     * here.
     */
    fun cancel() {
        taskGroup.cancelAll()
    }

    /**
     * 获取租户配置
     * @param lastLoginEntInfo 上次登录租户信息
     */
    fun entLogin(lastLoginEntInfo: LastLoginEntHistory, completionHandler: () -> Unit) {
        // Fills lastLoginEntInfo in place with the tenant's login, password and UI settings. Any
        // failure is only printed, and finally still runs completionHandler, so the caller cannot
        // tell an updated record from an unchanged one.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Throwing here lands in the catch block, so when offline the record is neither
                // changed nor saved.
                if (!Reachable.isNetworkAvailable()) {
                    throw LoginOperationException(activity.getString(R.string.network_not_available))
                }
                // A missing "econfig" key, or response data that is not a JSON object, throws and
                // ends in the catch block just like an empty value.
                val json = MultiPlatConfig.getTenentSettings(lastLoginEntInfo)
                    .dataAsJson().asJsonObject.get("econfig").asString
                if (json.isEmpty()) {
                    throw Exception("config is null")
                }
                // The setting arrives encrypted, is decrypted with DesUtil's default key and is
                // then parsed by Gson. Each read below is null-safe, so a section missing from
                // EntCommConfig yields a default and does not throw.
                val decrypt = DesUtil.decryptWithDefault(json)
                val entCommConfig = Gson().fromJson(decrypt, EntCommConfig::class.java)
                lastLoginEntInfo.apply {
                    supportsmslogin = entCommConfig.login?.enablesms ?: false
                    // Stored as the string "1" or "0"; a null enableqrcode gives "0".
                    supportqrcodelogin = if (entCommConfig.login?.enableqrcode == true) {
                        "1"
                    } else {
                        "0"
                    }
                    // Gson serializes a null value as the text "null", so a missing login section
                    // stores that text.
                    openauths = Gson().toJson(entCommConfig.login?.openauths)
                    checkpwdexp = entCommConfig.password?.checkexp
                    changepwdtip = entCommConfig.password?.checktips
                    initpassword = entCommConfig.password?.initial
                    forcechangepwd = entCommConfig.password?.forcechange ?: false
                    // Kotlin's toString on a null value gives "null", so a missing password
                    // section stores the text "null" in both encryptpwd and resetPwdStrategy.
                    encryptpwd = entCommConfig.password?.encrymode.toString()
                    resetPwdStrategy = entCommConfig.password?.resetway.toString()
                    logo = entCommConfig.ui?.mobile?.logo
                    background = entCommConfig.ui?.mobile?.background
                    bgImageViewContentMode = entCommConfig.ui?.mobile?.bgimageviewcontentmode
                    offlinebgload = entCommConfig.ui?.mobile?.offlinebgload ?: false
                    // Stored as the text "true" or "false", not as a Boolean.
                    localizing = if (entCommConfig.ui?.mobile?.localizing == true) {
                        "true"
                    } else {
                        "false"
                    }
                    // Only overwritten when the server sends the flag; otherwise the value already
                    // in the record is kept. onlineservice below works the same way.
                    entCommConfig.ui?.mobile?.showappsgroupname?.let {
                        showappsgroupname = if (it) {
                            "1"
                        } else {
                            "0"
                        }
                    }
                    entCommConfig.ui?.mobile?.onlineservice?.let {
                        onlineservice = it
                    }
                    forcecamera = entCommConfig.ui?.mobile?.forcecamera ?: false
                    startfalconservice =
                        entCommConfig.ui?.mobile?.startfalconservice ?: false
                    // Comparing with == true maps both null and false to false, as the elvis
                    // defaults do for the fields above.
                    enablepagecache =
                        entCommConfig.ui?.mobile?.enablepagecache == true
                    pagecachecustomizable =
                        entCommConfig.ui?.mobile?.pagecachecustomizable == true
                    // The whole log section is kept as JSON in flyeye, and only when the section
                    // is present.
                    entCommConfig.log?.let {
                        flyeye = Gson().toJson(it)
                    }
                }
                // Reached only when every step above succeeded, so a partly filled record is never
                // saved.
                UserInfoDB.updateLastLoginEntInfo(lastLoginEntInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // This child coroutine of the IO job runs the handler on the main thread on
                // success and on failure alike.
                launch(Dispatchers.Main) {
                    completionHandler()
                }
            }
        }
    }

    /**
     * 预登录。检查当天保存的岗位登录信息及token是否有效，有效则直接登录
     * @param account 用户帐号
     * @param completionHandler 登陆结束回调
     */
    @Throws(LoginOperationException::class, JSONException::class)
    fun preLogin(
        account: String,
        completionHandler: (loginResult: Boolean, errMsg: String) -> Int
    ) {
        // Unlike login, this runs synchronously on the caller's thread, including the database
        // reads. It throws when no saved login exists, and the Int returned by completionHandler
        // is ignored.
        val historyInfo = UserInfoDB.getLastLoginInfo(account)
            ?: throw LoginOperationException(activity.getString(R.string.auto_login_config_lost))
        val pos = Position.fromJSON(JSONObject(historyInfo.choicePositionStr))
        UserInfoDB.getChoicePosition(
            historyInfo.id,
            historyInfo.choiceTenantStr
        )
        // The saved per-position records are looked up by tenant code, and the one whose ID
        // matches the saved chosen position must exist.
        val tenant = Tenant.fromJSON(JSONObject(historyInfo.choiceTenantStr))
        val positions = UserInfoDB.getChoicePosition(historyInfo.id, tenant.code)
        val positionHistory = positions.firstOrNull { it.choicePositionID == pos.positionID }
            ?: throw LoginOperationException("没有对应的岗位自动登录信息")

        // A null formatted date also throws. The saved update time and the current true time are
        // both reduced to year-month-day strings for comparison.
        val loginTime = positionHistory.updateTime.toString().formatTimestamp(DateFormat.yMd)
            ?: throw LoginOperationException("没有对应的岗位自动登录信息")

        // Only a login saved on the current day is reused; a record saved at 23:59 fails this
        // check as soon as the true time passes midnight.
        if (loginTime != TrueTimeService.getTrueTime().formatTimestamp(DateFormat.yMd)) {
            completionHandler(false, "过了当天日期")
            return
        }

        // Both values are compared as numbers, and equality already counts as expired. A
        // non-numeric string makes toLong throw NumberFormatException to the caller.
        if (TrueTimeService.getTrueTime().toLong() >= positionHistory.tokenExpires.toLong()) {
            completionHandler(false, "token过期")
            return
        }

        Log.d("AutoLogin", historyInfo.account)

        // After both checks pass, this restores the same state that the end of login sets: token,
        // user cache, user folder, logged-in flag and lifecycle callbacks.
        val accountInfo = AccountInfo.fromJSON(JSONObject(historyInfo.accountInfoStr))
        TokenStore.store(
            accountInfo.token,
            positionHistory.tokenExpires,
            positionHistory.refreshToken
        )
        UserInfo.storeCache(tenant, accountInfo, pos)
        // Must follow UserInfo.storeCache, because the folder name is read from
        // UserInfo.userUniqueID.
        initUserBizPath()
        BizContext.setLogined(true)
        ServiceLifecycleManager.performOnUserLogin()

        completionHandler(true, "可以直接登录")
    }

    /**
     * 登录。选择企业和产品后检查版本更新，再选择岗位
     * @param account 用户帐号
     * @param password 用户密码
     * @param isAutologin 是否使用上次历史登录信息
     * @param completionHandler 登陆结束回调
     * @param pswCheckoutHandler 检查密码输出回调
     * @param expiredPwdHandler 密码过期输出回调
     */
    fun login(
        account: String,
        password: String,
        entName: String,
        isAutologin: Boolean,
        encryptpwd: String,
        pswCheckoutHandler: () -> Boolean,
        expiredPwdHandler: () -> Any?,
        completionHandler: (BizResult<Map<String, Any>>) -> Int
    ) {
        // The whole flow runs as one IO coroutine. Any exception goes to the catch block, which
        // maps it to a login exception, may clear the session, resets taskGroup and reports
        // failure on Main.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                if (!Reachable.isNetworkAvailable()) {
                    throw LoginOperationException(activity.getString(R.string.network_not_available))
                }
                val loginRecordInfo = LoginRecordInfo()
                // When encryptpwd is "1", the password sent is the MD5 of the password with the
                // digit 7 appended. The unchanged password is still passed to saveLastLoginInfo
                // below.
                val realPassword = if (encryptpwd == "1") {
                    (password + 7).md5()
                } else {
                    password
                }
                val result = loginRequest(account, realPassword, encryptpwd)
                // The three values are cast to String. A missing key makes JSONObject.get throw,
                // and a non-string value throws ClassCastException; either one fails the login.
                TokenStore.store(
                    result.dataAsJSON().get("token") as String,
                    result.dataAsJSON().get("tokenexpires") as String,
                    result.dataAsJSON().get("refreshtoken") as String
                )
                // The expiry fields are optional. When they are absent the blank defaults make
                // showExpiredPwdAlert resume with true.
                var pwdExpireStatus = ""
                var pwdExpireMsg = ""
                try {
                    pwdExpireStatus = result.dataAsJSON().get("pwdExpireStatus").toString()
                    pwdExpireMsg = result.dataAsJSON().get("pwdExpireMsg") as String
                } catch (e: Exception) {
                }
                // A LoginInterruptException is the one failure that skips forceLogoutIfNeed in the
                // catch block, so the tokens stored above remain.
                if (!showExpiredPwdAlert(pwdExpireStatus, pwdExpireMsg, expiredPwdHandler)) {
                    throw LoginInterruptException("")
                }
                // The check is called on the IO thread, after the password expiry check has let
                // the login continue.
                if (!pswCheckoutHandler()) {
                    throw LoginInterruptException("")
                }
                // The HTTP Date header uses the RFC 1123 format, parsed with an English locale. It
                // resets TrueTimeService, whose time preLogin uses for its day and expiry checks.
                // A null response fails on !!, but a missing header is skipped.
                result.response!!.headers.get("Date")?.let {
                    TrueTimeService.adjustTime(
                        SimpleDateFormat(
                            "EEE, dd MMM yyyy HH:mm:ss Z",
                            Locale.ENGLISH
                        ).parse(it)!!.time
                    )
                }

                // With isAutologin, a saved login is required and is used below to preselect the
                // tenant and the position. Without it, any ambiguous choice always shows a menu.
                val historyInfo = if (isAutologin) {
                    UserInfoDB.getLastLoginInfo(account)
                        ?: throw LoginOperationException(activity.getString(R.string.auto_login_config_lost))
                } else {
                    null
                }

                loginRecordInfo.tenants =
                    Tenant.arrayFromJSON(result.dataAsJSON().get("tenants") as JSONArray)
                if (loginRecordInfo.tenants?.isEmpty() == true) {
                    throw LoginOperationException(activity.getString(R.string.no_tenants_available))
                }

                // 选择企业和产品，如果只有一个直接跳过，否则弹框选择
                val tenant: Tenant
                val productVersion: Tenant.ProductVersion
                // The menu is skipped only for one tenant with exactly one product version. One
                // tenant with two versions still goes through the saved choice or the menu.
                if (loginRecordInfo.tenants?.size == 1
                    && loginRecordInfo.tenants?.get(0)?.productVersions?.size == 1
                ) {
                    tenant = loginRecordInfo.tenants?.get(0)!!
                    productVersion = loginRecordInfo.tenants?.get(0)?.productVersions!![0]
                } else {
                    // The saved choice is reused only when both its tenant code and its product
                    // version code are still in the current list; if either is missing, the menu
                    // is shown.
                    var historyTuple: Pair<Tenant, Tenant.ProductVersion>? = null
                    historyInfo?.let { history ->
                        val lastChoiceTenant =
                            Tenant.fromJSON(JSONObject(history.choiceTenantStr))
                        val selectChoiceTenant =
                            loginRecordInfo.tenants?.firstOrNull { it.code == lastChoiceTenant.code }
                        if (selectChoiceTenant != null) {
                            val lastChoiceProductVersion =
                                Tenant.ProductVersion.fromJSON(JSONObject(history.choiceProductVersionStr))
                            val selectChoiceProductVersion =
                                selectChoiceTenant.productVersions.firstOrNull { it.code == lastChoiceProductVersion.code }
                            if (selectChoiceProductVersion != null) {
                                historyTuple = selectChoiceTenant to selectChoiceProductVersion
                            }
                        }
                    }
                    // popMenuSelectTenant suspends until the user picks an entry. Dismissing the
                    // menu throws BizHttpCancelException.
                    val (tenant1, productVersion1) =
                        historyTuple
                            ?: popMenuSelectTenant(loginRecordInfo.tenants!!)
                    tenant = tenant1
                    productVersion = productVersion1
                }
                loginRecordInfo.choiceTenant = tenant
                loginRecordInfo.choiceProductVersion = productVersion

                // The response data, turned to a string, becomes the new token through the
                // one-argument TokenStore.store.
                val chooseTenantResult =
                    chooseTenantRequest(tenant.accountCode, tenant.code, productVersion.productCode, productVersion.code)
                TokenStore.store(chooseTenantResult.dataToString())

                val checkUpdateRet = AppUpgradeManager.checkUpdate(activity, LoginCheckUpdateRequestFunction(this@LoginOperation))
                // A started download ends the coroutine here. No later step runs and
                // completionHandler is not called with either success or failure.
                if (checkUpdateRet == AppUpgradeManager.SelectedResult.STARTDOWNLOAD) {
                    return@launch
                }

                // The result is discarded; only a thrown exception stops the login.
                bindingDeviceRequest()
                val accountInfoResult = getAccountInfoRequest()
                // 获取用户信息
                val positions = AccountInfo.hadMutliPosition(accountInfoResult.dataAsJSON())
                if (positions.isEmpty()) {
                    throw LoginOperationException(activity.getString(R.string.no_positions_available))
                }

                // With a single position, the account info already fetched is used and no second
                // request is sent.
                if (positions.size == 1) {
                    val accountInfo = AccountInfo.fromJSON(accountInfoResult.dataAsJSON())
                    loginRecordInfo.accountInfo = accountInfo
                    loginRecordInfo.positions = positions
                    loginRecordInfo.choicePosition = positions[0]
                    TokenStore.store(accountInfo.token)
                } else {
                    // With several positions, the saved position is reused if it is still listed,
                    // otherwise the menu is shown. Account info is then fetched again for that
                    // position ID, and its token replaces the stored one.
                    var choicePosition = historyInfo?.let {
                        val lastChoicePosition =
                            Position.fromJSON(JSONObject(historyInfo.choicePositionStr))
                        positions.firstOrNull { it.positionID == lastChoicePosition.positionID }
                    }
                    if (choicePosition == null) {
                        choicePosition = popMenuSelectPosition(positions)
                    }
                    val getUserInfoResult = getAccountInfoRequest(choicePosition.positionID)
                    val accountInfo = AccountInfo.fromJSON(getUserInfoResult.dataAsJSON())
                    loginRecordInfo.accountInfo = accountInfo
                    loginRecordInfo.positions = positions
                    loginRecordInfo.choicePosition = choicePosition
                    TokenStore.store(accountInfo.token)
                }

                // A failure here is logged and does not stop the login; only a cancellation
                // propagates.
                registerPushRequest()
                // 存储
                UserInfo.storeCache(
                    loginRecordInfo.choiceTenant!!,
                    loginRecordInfo.accountInfo!!,
                    loginRecordInfo.choicePosition!!
                )
                // Runs after storeCache so that userUniqueID is already set.
                initUserBizPath()
                UserInfoDB.saveChoiceTenant(
                    loginRecordInfo.accountInfo!!.accountCode,
                    loginRecordInfo.choiceTenant!!.code,
                    loginRecordInfo.choiceProductVersion!!.code
                )
                // Stores the current TokenStore values under the account code, tenant code and
                // position ID; preLogin later reads this record to decide whether the token can be
                // reused.
                UserInfoDB.saveChoicePosition(
                    loginRecordInfo.accountInfo!!.accountCode,
                    loginRecordInfo.choiceTenant!!.code,
                    loginRecordInfo.choicePosition!!.positionID,
                    loginRecordInfo.accountInfo!!,
                    TokenStore.token,
                    TokenStore.tokenExpires,
                    TokenStore.refreshToken
                )
                UserInfoDB.saveLastLoginInfo(
                    account,
                    password,
                    entName,
                    1,
                    loginRecordInfo.tenants,
                    loginRecordInfo.positions,
                    loginRecordInfo.accountInfo,
                    loginRecordInfo.choiceTenant,
                    loginRecordInfo.choiceProductVersion,
                    loginRecordInfo.choicePosition
                )
                // The session is marked logged in only after everything has been saved, so a
                // failure earlier leaves it logged out.
                BizContext.setLogined(true)
                ServiceLifecycleManager.performOnUserLogin()
                launch(Dispatchers.Main) {
                    completionHandler(BizResult.success(emptyMap()))
                }
            } catch (e: Exception) {
                // JSON parse errors become LoginProcessException. HTTP errors other than cancel
                // and business errors become LoginBizHttpException. Every other exception is
                // passed on unchanged.
                var resultException: Exception = e
                if (e is JsonSyntaxException) {
                    resultException = LoginProcessException(e)
                }
                if (e is BizHttpException && e !is BizHttpCancelException
                    && e !is BizHttpBusinessException
                ) {
                    resultException = LoginBizHttpException(e.message, e)
                }
                resultException.printStackTraceAndLog()
                // Every other failure clears the session, even one partway through. For example,
                // dismissing the tenant menu throws BizHttpCancelException, which also clears the
                // tokens stored after the login request.
                if (resultException !is LoginInterruptException) {
                    forceLogoutIfNeed()
                }
                // Runs on every failure before the handler is posted to Main.
                taskGroup.reset()
                launch(Dispatchers.Main) {
                    completionHandler(BizResult.failure(resultException))
                }
            }
        }
    }

    fun positionLogin(
        positionID: String,
        param: Map<String, Any>?,
        completionHandler: (BizResult<Map<String, Any>>) -> Int
    ) {
        // The launched scope is passed to positionLoginCoroutine, which also receives the position
        // ID and the handler.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            positionLoginCoroutine(this, positionID, completionHandler)
        }
    }

    /**
     * 短信登录
     * @param account 手机号
     * @param password 验证码
     * @param isAutologin 是否使用上次历史登录信息
     * @param completionHandler 登陆结束回调
     */
    fun smsLogin(
        account: String,
        password: String,
        isAutologin: Boolean,
        completionHandler: (BizResult<Map<String, Any>>) -> Int
    ) {
        // The result from smsLoginBody goes to the handler through an unchecked cast to
        // BizResult<Map<String, Any>>.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            @Suppress("UNCHECKED_CAST")
            smsLoginBody(this, isAutologin, account, password) {
                completionHandler(it as BizResult<Map<String, Any>>)
            }
        }
    }

    /**
     * Suspends until it is decided whether login goes on. A blank status, "1" or any unknown
     * status gives true at once. "2" gives false at once and then shows the expired dialog. "3"
     * waits for the user's button.
     */
    private suspend fun showExpiredPwdAlert(
        pwdExpireStatus: String,
        pwdExpireMsg: String,
        expiredPwdHandler: () -> Any?
    ) = suspendCoroutine<Boolean> { continuation ->
        if (pwdExpireStatus.isBlank()) {
            // The return matters: reaching the when after resuming would resume the continuation a
            // second time, which throws IllegalStateException.
            continuation.resume(true)
            return@suspendCoroutine
        }
        when (pwdExpireStatus) {
            "1" -> {
                continuation.resume(true)

            }
            "2" -> {
                // The login has already stopped when the dialog opens; expiredPwdHandler runs only
                // if the positive button is pressed.
                continuation.resume(false)
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    TipDialog.showTip(
                        activity,
                        "密码已过期",
                        pwdExpireMsg,
                        "去修改密码",
                        "稍后修改"
                    ) { confirm ->
                        if (confirm == TipDialog.ButtonType.POSITIVE) {
                            expiredPwdHandler()
                        }
                    }
                }
            }
            "3" -> {
                // Until the user answers, the login coroutine stays suspended. The positive button
                // stops the login and calls expiredPwdHandler; the other button lets the login
                // continue.
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    TipDialog.showTip(
                        activity,
                        "修改密码提醒",
                        pwdExpireMsg,
                        "去修改密码",
                        "稍后修改"
                    ) { confirm ->
                        if (confirm == TipDialog.ButtonType.POSITIVE) {
                            continuation.resume(false)
                            expiredPwdHandler()
                        } else {
                            continuation.resume(true)
                        }
                    }
                }

            }
            else -> continuation.resume(true)
        }

    }

    /**
     * The path is filesDir, a slash, then UserInfo.userUniqueID, so UserInfo must already be
     * cached. mkdir creates only the last folder and ignores an existing one.
     */
    internal fun initUserBizPath() {
        val path =
            ApplicationContext.context!!.filesDir.absolutePath + "/" + UserInfo.userUniqueID
        BizContext.setBizUserPath(path)
        File(path).mkdir()
    }

    /**
     * The tenant and product lists are flattened into one pick list. For example, tenant A with
     * products P1 and P2 plus tenant B with Q1 gives "A-P1", "A-P2" and "B-Q1", and index 1
     * returns the pair (A, P2).
     */
    @Throws(BizHttpCancelException::class)
    suspend fun popMenuSelectTenant(tenants: Array<Tenant>): Pair<Tenant, Tenant.ProductVersion> {
        val selects = mutableListOf<Pair<Tenant, Tenant.ProductVersion>>()
        tenants.forEach { tenant ->
            tenant.productVersions.forEach { productVersion ->
                selects.add(Pair(tenant, productVersion))
            }
        }
        val titles = selects.map {
            "${it.first.name}-${it.second.name}"
        }
        val channel = Channel<Int>()
        // await waits until the menu has been shown on the main thread; receive then suspends
        // until the menu callback sends the chosen index.
        activity.lifecycleScope.async(Dispatchers.Main) {
            PopupMenuHelper.show(
                activity, "选择产品", titles.toTypedArray()
            ) { index ->
                channel.trySend(index)
            }
        }.await()
        val selectIndex = channel.receive()
        // A negative index means the menu was cancelled, and the resulting BizHttpCancelException
        // reaches login's catch block.
        return if (selectIndex >= 0) {
            selects[selectIndex]
        } else {
            throw BizHttpCancelException("cancel select tenant")
        }

    }

    @Throws(BizHttpCancelException::class)
    suspend fun popMenuSelectPosition(positions: Array<Position>): Position {
        // Works like popMenuSelectTenant, but lists one entry per position labeled
        // "positionName-orgName" under a translated title.
        val title = translate("选择岗位")
        val titles = positions.map {
            "${it.positionName}-${it.orgName}"
        }
        val channel = Channel<Int>()
        activity.lifecycleScope.async(Dispatchers.Main) {
            PopupMenuHelper.show(
                activity, title, titles.toTypedArray()
            ) { index ->
                channel.trySend(index)
            }
        }.await()
        val selectIndex = channel.receive()
        return if (selectIndex >= 0) {
            positions[selectIndex]
        } else {
            throw BizHttpCancelException("cancel select position")
        }
    }

    @Throws(Exception::class)
    private fun loginRequest(
        username: String,
        password: String,
        encryptpwd: String
    ): BizNoErrResult {
        // Like the other request helpers, this makes a blocking call through taskGroup, so it must
        // be called from a background coroutine such as the IO job in login.
        val params =
            mapOf(
                "username" to username, "password" to password, "clienttypecode" to "3",
                "encryptpwd" to encryptpwd
            )
        val url = "/api/auth/login"
        return taskGroup.request(BizServiceTask::class) { task ->
            task.postBizURIRequest(url, params)
        }
    }

    @Throws(Exception::class)
    internal fun chooseTenantRequest(
        accountCode: String,
        tenantCode: String,
        productCode: String,
        productVersionCode: String
    ): BizNoErrResult {
        val params = mapOf(
            "accountcode" to accountCode,
            "tenantcode" to tenantCode,
            "productcode" to productCode,
            "productversioncode" to productVersionCode
        )
        val url = "/api/auth/choosetenant"
        return taskGroup.request(BizServiceTask::class) { task ->
            task.postBizURIRequest(url, params)
        }
    }

    @Throws(Exception::class)
    internal fun getAccountInfoRequest(positionID: String = ""): BizNoErrResult {
        val clientVersion = DeviceUtil.clientVersion[0]
        val deviceInfo = DeviceUtil.deviceInfo
        // The reported system version starts with "HarmonyOS " when harmonyOsv returns text
        // containing "harmony", otherwise with "Android ", followed by DeviceUtil.sysVersion.
        val sysVersion = DeviceUtil.harmonyOsv().let {
            "${
                if (it != null && it.contains("harmony")) {
                    "HarmonyOS "
                } else {
                    "Android "
                }
            }${DeviceUtil.sysVersion}"
        }
        val params = mapOf(
            "clientversion" to clientVersion,
            "positionid" to positionID,
            "deviceinfo" to deviceInfo,
            "sysversion" to sysVersion,
            "appcode" to ""
        )
        val url = "/api/teapi/rolepermission/account/getaccountinfo"
        return taskGroup.request(BizServiceTask::class) { task ->
            task.postBizURIRequest(url, params)
        }
    }

    @Throws(Exception::class)
    internal fun smsLoginRequest(mobile: String, smsCode: String): BizNoErrResult {
        val params =
            mapOf("mobile" to mobile, "smscode" to smsCode, "clienttypecode" to "3")
        val url = "/api/auth/smslogin"
        return taskGroup.request(BizServiceTask::class) { task ->
            task.postBizURIRequest(url, params)
        }
    }

    @Throws(Exception::class)
    internal fun bindingDeviceRequest(): BizNoErrResult {
        // All clientVersion elements are joined with +, whereas getAccountInfoRequest sends only
        // the first one. reduce throws on an empty collection.
        val clientVersion = DeviceUtil.clientVersion.reduce { r, n -> r + n }
        val params = mapOf(
            "devicecode" to DeviceUtil.deviceCode,
            "deviceinfo" to DeviceUtil.deviceInfo,
            "sysversion" to DeviceUtil.sysVersion,
            "clientversion" to clientVersion
        )
        val url = "/api/teapi/rolepermission/accountDevice/bind"
        return taskGroup.request(BizServiceTask::class) { task ->
            task.postBizURIRequest(url, params)
        }
    }

    @Throws(Exception::class)
    internal fun registerPushRequest() {
        // 注册推送设备，失败时仅记录，取消时继续抛出
        try {
            val params = mapOf(
                "pushdevicecode" to JPushInterface.getRegistrationID(ApplicationContext.context),
                "pushowner" to "",
                "devicecode" to DeviceUtil.deviceCode,
                "pushcer" to ""
            )
            val url = "/api/teapi/rolepermission/accountDevice/registerPush"
            // The response is not used; only a thrown exception matters.
            taskGroup.request(BizServiceTask::class) { task ->
                task.postBizURIRequest(url, params)
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            if (e is BizHttpCancelException) {
                throw e
            }
        }

    }

    /**
     * 登出
     * @param realLogout 是否真的登出
     * @param completionHandler 登出完成回调
     */
    @JvmOverloads
    fun logout(realLogout: Boolean = true, completionHandler: () -> Unit) {
        // Runs the lifecycle logout callbacks, then the device unbind and, when realLogout is set,
        // the server logout. Errors from these steps are swallowed. finally always clears the
        // token, the user cache and the logged-in flag, clears auto-login only on a real logout,
        // and then posts completionHandler.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                ServiceLifecycleManager.performOnUserLogout()
                // This runs before finally clears TokenStore.
                unBindingDeviceRequest()
                if (realLogout) {
                    logout()
                }

            } catch (e: Exception) {
            } finally {
                TokenStore.clear()
                UserInfo.clear()
                BizContext.setLogined(false)
                if (realLogout) {
                    LoginOperationConst.clearAutoLogin()
                }
                launch(Dispatchers.Main) {
                    completionHandler()
                }
            }
        }
    }

    @Throws(Exception::class)
    private fun unBindingDeviceRequest(): BizNoErrResult {
        val params = mapOf("devicecode" to DeviceUtil.deviceCode)
        val url = "/api/teapi/rolepermission/accountDevice/unbind"
        return taskGroup.request(BizServiceTask::class) { task ->
            task.postBizURIRequest(url, params)
        }
    }

    @Throws(Exception::class)
    private fun logout(): BizHttpOKResult {
        val url = "/api/auth/logout"
        return taskGroup.request(BizServiceTask::class) { task ->
            task.postBizURIRequest2(url, "")
        }
    }

    companion object {

        @Volatile
        internal var positionInfo: LoginPositionInfo? = null

        fun getPositionInfo(): LoginPositionInfo? {
            return positionInfo
        }

        fun setPositionInfo(info: LoginPositionInfo?) {
            positionInfo = info
        }

        /**
         * Replaces any stored info with a new LoginPositionInfo for the given position ID.
         */
        fun makeLoginPositionInfo(positionID: String) {
            setPositionInfo(LoginPositionInfo(positionID))
        }

        /**
         * Called from login's catch block. It runs the same clearing as logout's finally but makes
         * no server calls and leaves auto-login data in place.
         */
        fun forceLogoutIfNeed() {
            ServiceLifecycleManager.performOnUserLogout()
            TokenStore.clear()
            UserInfo.clear()
            BizContext.setLogined(false)
        }

    }

}
