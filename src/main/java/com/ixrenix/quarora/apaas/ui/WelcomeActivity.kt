/*
 * Runs the startup gate before login: it configures the login module from the factory settings,
 * decides whether the user agreement must be shown, enforces an optional trial period, and then
 * opens the user or enterprise login screen. The order is onCreate, convertLoginConfig, an
 * IO-thread fetch of the agreement text, initUserAgreementDialog on the main thread, then
 * afterUserAgreement, checkRCTimeOut, device-info setup and gotoLogin, which finishes the
 * activity. While the agreement dialog is shown, the flow waits for the fragment to call back:
 * onPositiveClick resumes at afterUserAgreement and onNegativeClick closes the activity. Shared
 * state lives outside the class, in the login module settings, stored preferences and the global
 * fields that gotoLogin sets.
 */
package com.ixrenix.quarora.apaas.ui

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.Constant
import com.ixrenix.apaas.android.login.APaaSLoginModule
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity
import com.ixrenix.apaas.android.login.entlogin.skin.TempSkinController
import com.ixrenix.apaas.android.login.userlogin.LoginActivity
import com.ixrenix.apaas.android.login.userlogin.OriginUserAgreementFragment
import com.ixrenix.apaas.app.QuaroraApplication
import com.ixrenix.apaas.app.init
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.servicese.FactorySettingParser
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.quarora.apaas.ui.fragment.UserAgreementDialogFragment
import com.ixrenix.quarora.util.SPUtils
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements NoticeListener so the agreement fragment can report the user's accept or decline
 * choice back to this activity.
 */
class WelcomeActivity : AppCompatActivity(),
    OriginUserAgreementFragment.NoticeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 不是任务栈根时直接关闭
        if (!isTaskRoot) {
            finish()
            return
        }
        initApp()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initApp() {
        // convertLoginConfig must run first, because it registers the agreement class and trial
        // period that initUserAgreementDialog and checkRCTimeOut later read from
        // APaaSLoginModule.settings.
        convertLoginConfig()
        isUserAgreementAgreed()
    }

    /**
     * 判断协议是否版本更新，若更新，显示弹窗
     */
    private fun isUserAgreementAgreed() {
        // Runs on the IO dispatcher because it reads preferences and makes a blocking HTTP call.
        // Every path switches back to Main before touching the UI, and every path, failures
        // included, ends in a call to initUserAgreementDialog.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val version: String = SPUtils.getString(
                    this@WelcomeActivity,
                    "apaas_login_module",
                    "app_user_agreement_new",
                    ""
                )
                // An empty stored value, which includes a missing key because of the "" default,
                // skips the network request and passes an empty string. A non-empty value triggers
                // a fetch of the policy text.
                if (version != "") {
                    val headers = BizHttpHeader.makeHeader().toMutableMap()
                    val responseBody = BizHttpRequest.sendBizHttpRequest(
                        "https://policy.example/PrivatePolicy.json",
                        headers, BizHttpMethod.GET
                    ).waitForResponse().toOKResult().response.body
                    val protocolStr: String? = responseBody?.string()
                    // A null body or blank text is handled like the empty-version case and passes
                    // an empty string.
                    if (protocolStr.isNullOrBlank()) {
                        withContext(Dispatchers.Main) {
                            initUserAgreementDialog("")
                        }
                        return@launch
                    }
                    withContext(Dispatchers.Main) {
                        initUserAgreementDialog(protocolStr)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        initUserAgreementDialog("")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    initUserAgreementDialog("")
                }
                // When delayInit is set, init() has not run yet, because it only runs inside
                // afterUserAgreement, so only the plain stack trace is printed.
                if (!QuaroraApplication.delayInit) {
                    e.printStackTraceAndLog()
                } else {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Lets the configured agreement fragment parse the text and routes by the returned status.
     * AGREED and NULL continue straight to afterUserAgreement, with NULL first showing a network
     * toast. UPDATE and INIT show the fragment and wait for a NoticeListener callback. Without a
     * configured class, the agreement step is skipped.
     */
    fun initUserAgreementDialog(protocolStr: String) {
        val userAgreement = APaaSLoginModule.settings.userAgreementClass

        if (userAgreement != null) {
            // The class is created through its no-argument constructor; convertLoginConfig
            // registers UserAgreementDialogFragment, which is the type both casts here expect.
            val myUserAgreement = userAgreement.newInstance() as OriginUserAgreementFragment
            when ((myUserAgreement as UserAgreementDialogFragment).parseData(protocolStr)) {
                UserAgreementDialogFragment.VersionStatus.AGREED -> {
                    afterUserAgreement()
                }
                UserAgreementDialogFragment.VersionStatus.UPDATE -> {
                    // launchWhenResumed delays the fragment transaction until the activity is
                    // resumed, and the isDestroyed/isFinishing check skips it when the activity is
                    // already closing.
                    lifecycleScope.launchWhenResumed {
                    try {
                        if (!isDestroyed && !isFinishing) {
                            myUserAgreement.show(
                                supportFragmentManager,
                                "UserAgreement"
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    }
                }
                UserAgreementDialogFragment.VersionStatus.INIT -> {
                    lifecycleScope.launchWhenResumed {
                    try {
                        if (!isDestroyed && !isFinishing) {
                            myUserAgreement.show(
                                supportFragmentManager,
                                "UserAgreement"
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    }
                }
                UserAgreementDialogFragment.VersionStatus.NULL -> {
                    Toast.makeText(
                        this,
                        "无法更新应用协议,请检查网络",
                        Toast.LENGTH_LONG
                    ).show()
                    afterUserAgreement()
                }
                else -> {
                }
            }
        } else {
            afterUserAgreement()
        }
    }

    /**
     * Continues only if the trial check passes. It then notifies the location service about the
     * agreement and initialises device info. Only inside that callback do delayed app
     * initialisation and navigation run.
     */
    private fun afterUserAgreement() {
        checkRCTimeOut {
            // false means the trial has expired, and the expiry dialog's button has already called
            // finish().
            if (!it) return@checkRCTimeOut
            QuaroraLBSService.updateUserAgreement(this.applicationContext)
            DeviceUtil.initDeviceInfo(this@WelcomeActivity) {
                if (QuaroraApplication.delayInit) {
                    Log.d("APPInit", "after permission check")
                    init()
                }
                gotoLogin()
            }
        }
    }

    /**
     * Calls back true when no trial period is set, when the trial is still running, or on first
     * launch after the user confirms the trial notice. It calls back false only after the expiry
     * dialog is confirmed. The first launch time is written once and never updated here.
     */
    private fun checkRCTimeOut(callback: (Boolean) -> Unit) {
        if (APaaSLoginModule.settings.trialPeriod > 0) {
            val firstLoginTime = com.ixrenix.apaas.utils.SPUtils.getLong(
                this@WelcomeActivity,
                "default",
                "FirstLoginTime",
                -1L
            )
            val currentTime = Calendar.getInstance()
            // -1L is the default returned when no first-launch time has been stored yet.
            if (firstLoginTime == -1L) {
                // 第一次登录应用
                Log.d(LoginActivity.TAG, "first login")
                com.ixrenix.apaas.utils.SPUtils.putLong(
                    this@WelcomeActivity,
                    "default",
                    "FirstLoginTime",
                    currentTime.timeInMillis
                )
                MaterialDialog.Builder(this@WelcomeActivity)
                    .title(translate("系统信息"))
                    .content(
                        translate(
                        "您有\\(var)个月的试用期",
                        APaaSLoginModule.settings.trialPeriod.toString()
                    )
                    )
                    .canceledOnTouchOutside(false)
                    .positiveText(translate("确定"))
                    .onPositive { _, _ -> callback(true) }
                    .show()
            } else {
                // 判断试用期
                Log.d(LoginActivity.TAG, "check rc timeout")
                // A month counts as 30 days: with trialPeriod 3 the limit is 3 × 30 × 24 × 60 × 60
                // × 1000 = 7,776,000,000 ms, about 90 days after the first launch.
                if (currentTime.timeInMillis - firstLoginTime >
                    APaaSLoginModule.settings.trialPeriod * 30 * 24 * 60 * 60 * 1000L
                ) {
                    // Linkify turns web URLs in the configured alert into link spans; the
                    // LinkMovementMethod set on the content view lets those spans respond to taps.
                    val text = SpannableString(APaaSLoginModule.settings.trialAlert)
                    Linkify.addLinks(text, Linkify.WEB_URLS)
                    val dialog = MaterialDialog.Builder(this)
                        .title(translate("系统信息"))
                        .content(text)
                        .canceledOnTouchOutside(false)
                        .positiveText(translate("确定"))
                        .onPositive { _, _ -> finish(); callback(false) }.build()
                    dialog.show()
                    val content = dialog.getContentView()!!
                    content.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    callback(true)
                }
            }
        } else {
            callback(true)
        }
    }

    /**
     * Accepting the agreement continues on the same path as an already-agreed version.
     */
    override fun onPositiveClick(dialog: DialogFragment) {
        dialog.dismiss()
        afterUserAgreement()
    }

    /**
     * Declining ends startup without reaching any login screen.
     */
    override fun onNegativeClick(dialog: DialogFragment) {
        dialog.dismiss()
        finish()
    }

    /**
     * 将原来的配置转换成登录模块的配置
     */
    private fun convertLoginConfig() {
        // On a first start init() has not read the factory settings yet (delayInit).
        FactorySettingParser.parse()
        // Missing or blank config values fall back to an empty enterprise name and a trial period
        // of "0"; a period of 0 makes checkRCTimeOut pass at once.
        val extension = APaaSLoginModule.LoginModuleExtension()
        val ent: String = if (StringUtil.isNotBlank(Constant.configMap["default_enterprise_name"])) {
            Constant.configMap["default_enterprise_name"]!!
        } else {
            ""
        }
        // A non-blank rc_mark must be an integer string, because toInt below is applied without a
        // fallback.
        val trialPeriod: String = if (StringUtil.isNotBlank(Constant.configMap["rc_mark"])) {
            Constant.configMap["rc_mark"]!!
        } else {
            "0"
        }
        val moduleExtension = extension
            .setDefaultEnt(ent)
            .setTrialPeriod(
                trialPeriod.toInt(),
                "该版本已超出使用期限,请下载新版本\nhttps://downloads.example/app/download.html"
            )
            .setUserAgreement(UserAgreementDialogFragment::class.java)

        // Starting the module publishes these values through APaaSLoginModule.settings, which the
        // agreement and trial steps read afterwards.
        APaaSLoginModule.start(moduleExtension)
    }

    /**
     * 有上次登录的企业时进入用户登录界面，否则进入企业登录界面
     */
    fun gotoLogin() {
        // The probe, skin and business endpoint are set before LoginActivity starts, so that it
        // runs against the last enterprise's settings.
        val entInfo = UserInfoDB.getLastLoginEntInfo()
        if (entInfo != null) {
            FlyEye.accountProbe = APaaSAccountProbe(entInfo.entName)
            TempSkinController.init(entInfo.skin)
            BizHttpAddress.bizEndpoint = entInfo.business
            startActivity(Intent(this@WelcomeActivity, LoginActivity::class.java))
        } else {
            val intent = Intent(this@WelcomeActivity, EnterpriseLoginActivity::class.java)
            // The extra is always true and reaches EnterpriseLoginActivity whenever no previous
            // enterprise is stored.
            intent.putExtra("default_enterprise_name", true)
            startActivity(intent)
        }
        // finish runs in both branches, so the welcome screen does not stay in the back stack
        // under the login screen.
        finish()
    }

     override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every permission result delivered to this activity is forwarded to
        // PermissionRequestUtil, on top of the default handling in super.
        PermissionRequestUtil.handlePermissionResultsAndReset(requestCode, permissions, grantResults)
    }

    /**
     * super.onKeyDown is never called, so a consumed key gets no default handling at all.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 点击返回键退出应用，其他按键均被拦截
        return keyCode != KeyEvent.KEYCODE_BACK
    }
}
