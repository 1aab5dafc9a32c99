/*
 * Starts the app's services and modules in a fixed sequence, then installs activity lifecycle
 * callbacks that track whether the app is in the foreground. frontCount counts activities between
 * onStart and onStop, and isInBG records that the count has dropped to zero. When an activity
 * stops and the app goes to the background, the time is saved. On the next return to the
 * foreground, a change of calendar day since that time forces a logout to WelcomeActivity.
 * Creating a screen outside the login and support group also forces a logout when user info is
 * incomplete or no enterprise login is stored. Each lifecycle step is logged through FlyEye
 * probes, with a saved traceId linking a recreated activity to the one before it.
 */
package com.ixrenix.apaas.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.text.TextUtils
import com.facebook.soloader.SoLoader
import com.tencent.bugly.crashreport.CrashReport
import com.ixrenix.apaas.android.lightform.LightFormRegister
import com.ixrenix.apaas.android.login.entlogin.EnterpriseLoginActivity
import com.ixrenix.apaas.android.login.extension.InitialModifyActivity
import com.ixrenix.apaas.android.login.extension.ModifyPwdActivity
import com.ixrenix.apaas.android.login.extension.RetrievePasswordActivity
import com.ixrenix.apaas.android.login.userlogin.LoginActivity
import com.ixrenix.apaas.android.visitflow.VisitflowRegister
import com.ixrenix.apaas.app.jpush.JPush
import com.ixrenix.apaas.engine.QuaroraEngine
import com.ixrenix.apaas.engine.approvalservice.AppApprovalService
import com.ixrenix.apaas.engine.service.sdb.EngineTaskDB
import com.ixrenix.apaas.servicese.QuaroraServicese
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.logLifecycle
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.extension.traceId
import com.ixrenix.apaas.servicese.flyeye.probe.lifecycle.ActivityProbe
import com.ixrenix.apaas.servicese.flyeye.probe.lifecycle.ApplicationProbe
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.SPHelper
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.x5.X5Manager
import com.ixrenix.apaas.vm.VMService
import com.ixrenix.quarora.AINativeRegister
import com.ixrenix.quarora.NativeRegister
import com.ixrenix.quarora.apaas.contacts.ContactLinearRegister
import com.ixrenix.quarora.apaas.ui.WelcomeActivity
import com.ixrenix.quarora.apaas.ui.activity.OnlineServiceActivity
import com.ixrenix.quarora.apaas.ui.activity.SupportCenterActivity
import com.ixrenix.quarora.database.BaseDataSqliteHelper
import com.ixrenix.quarora.webview.activity.WebViewerActivity
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Atomic and shared by the started and stopped callbacks. It reaches 0 only when the last started
 * activity stops.
 */
var frontCount = AtomicInteger(0)

/**
 * 是否在后台了
 */
var isInBG = AtomicBoolean(false)

/**
 * initFlyEye runs first, so the application CREATED event is logged before the other services
 * start.
 */
fun init() {
    initFlyEye()
    // 启动本应用内部的多个服务
    QuaroraServicese.startup()
    // 启动引擎服务
    QuaroraEngine.startup()
    // 启动虚拟机服务
    VMService.startup()
    // 注册任务处理模块
    AppApprovalService.moduleRegister("com.ixrenix.apaas.engine.approval.ApprovalService")
    // Both approval modules are registered by class name before AppApprovalService.start() is
    // called.
    AppApprovalService.moduleRegister("com.ixrenix.apaas.engine.newapproval.NewApprovalService")
    // 启动任务处理模块
    AppApprovalService.start()
    // 注册轻表单模块
    LightFormRegister.register()
    // 注册通讯录模块
    ContactLinearRegister.register()
    // 微信开放平台的注册&初始化
    initWeChatID()
    SoLoader.init(QuaroraApplication.quaroraApplication, false)
    // JPush初始化
    JPush.init(QuaroraApplication.quaroraApplication)
    VisitflowRegister.register()
    NativeRegister.register()
    AINativeRegister.register()
    // 初始化数据库
    BaseDataSqliteHelper.initGreenDaoBaseData(
        QuaroraApplication.quaroraApplication
    )
    // x5 腾讯内核
    initX5QbSDK()

    initBuglyCashReport()

    // 若是延迟初始化，前台计数加一
    if (QuaroraApplication.delayInit) {
        // The lifecycle callbacks are registered only below. With delayed init, an activity
        // already started before then would miss its increment. Its later onActivityStopped would
        // then push the count to -1 instead of 0, and background entry would never be detected.
        frontCount.getAndAdd(1)
    }

    // 注册生命周期处理Callback
    registerActivityLifeCycle()
}

/**
 * The application CREATED event is logged only when FlyEye reports a successful init.
 */
private fun initFlyEye() {
    val isSuccess = FlyEye.init(ApplicationContext.context)
    if (!isSuccess) {
        return
    }
    QuaroraApplication.getInstance().logLifecycle(ApplicationProbe.Lifecycle.CREATED)
}

private fun initWeChatID() {
    SPHelper.Default.putString("wechat_app_id", "YOUR_WECHAT_APP_ID")
}

private fun initX5QbSDK() {
    X5Manager.startX5(QuaroraApplication.quaroraApplication)
}

private fun initBuglyCashReport() {
    //===============Bugly===============
    val packageName = QuaroraApplication.quaroraApplication.packageName
    val processName = getProcessName(Process.myPid())
    val strategy = CrashReport.UserStrategy(QuaroraApplication.quaroraApplication)
    // Crash reports are uploaded only from the main process, meaning the process name equals the
    // package name, or when the name cannot be read.
    strategy.setUploadProcess(processName == null || processName == packageName)
    CrashReport.initCrashReport(
        QuaroraApplication.quaroraApplication,
        "YOUR_BUGLY_APP_ID",
        false,
        strategy
    )
    //===============Bugly===============
}

private fun getProcessName(pid: Int): String? {
    var reader: BufferedReader? = null
    try {
        reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
        var processName = reader.readLine()
        if (!TextUtils.isEmpty(processName)) {
            processName = processName.trim { it <= ' ' }
        }
        return processName
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
    } finally {
        try {
            reader?.close()
        } catch (exception: IOException) {
            exception.printStackTrace()
        }

    }
    return null
}

private fun registerActivityLifeCycle() {
    QuaroraApplication.quaroraApplication.registerActivityLifecycleCallbacks(object :
        Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(
            activity: Activity,
            savedInstanceState: Bundle?
        ) {
            // 用户信息不完整或没有登录企业信息时，非登录相关页面强制退出登录
            if (UserInfo.isIncomplete() || UserInfoDB.getLastLoginEntInfo() == null) {
                // These login, password, web and support screens may open without a valid login.
                // They only log their creation and return.
                if (activity is WelcomeActivity || activity is LoginActivity ||
                    activity is EnterpriseLoginActivity || activity is OnlineServiceActivity ||
                    activity is RetrievePasswordActivity || activity is ModifyPwdActivity || activity is InitialModifyActivity ||
                    activity is WebViewerActivity || activity is WebBrowserActivity || activity is SupportCenterActivity) {
                    if (savedInstanceState == null) {
                        activity.logLifecycle(ActivityProbe.Lifecycle.CREATED)
                    } else {
                        // A restored activity logs the traceId that onActivitySaveInstanceState
                        // stored for the instance it replaces, or an empty string if none was
                        // stored.
                        val lastTraceId = savedInstanceState.getString("traceId") ?: ""
                        activity.logLifecycle(
                            ActivityProbe.Lifecycle.RESTORECREATED, mutableMapOf(
                                Pair("lastActivityTraceId", lastTraceId)
                            )
                        )
                    }
                    return
                }
                // Any other screen is replaced. The user is logged out, and
                // lastEnterForegroundDate is cleared so the next day check is skipped.
                // WelcomeActivity is started in a fresh task, and this activity is finished.
                activity.logLifecycle(ActivityProbe.Lifecycle.WSCREATED)
                // 退出登录并跳转至Welcome页面
                LoginOperation.forceLogoutIfNeed()
                // 清空上次进入前台的时间
                SPHelper.putString("default", "lastEnterForegroundDate", "")
                // 跳转至Welcome页面
                val welcomeIntent = Intent(activity, WelcomeActivity::class.java)
                // 保证跳转Activity为一个新的Task
                welcomeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK
                // also drops any activities still on the back stack.
                QuaroraApplication.quaroraApplication.startActivity(welcomeIntent)
                activity.finish()
            } else {
                if (savedInstanceState == null) {
                    activity.logLifecycle(ActivityProbe.Lifecycle.CREATED)
                } else {
                    val lastTraceId = savedInstanceState.getString("traceId") ?: ""
                    activity.logLifecycle(ActivityProbe.Lifecycle.RESTORECREATED, mutableMapOf(Pair("lastActivityTraceId", lastTraceId)))
                }
            }
        }

        override fun onActivityStarted(activity: Activity) {
            // 更新前台计数
            frontCount.getAndAdd(1)
            //当应用在后台的时候
            if (isInBG.getAndSet(false)) {
                val applicationActivityTraceId = activity.traceId()
                QuaroraApplication.quaroraApplication.logLifecycle(
                    ApplicationProbe.Lifecycle.ENTERFORCEGROUND,
                    mutableMapOf(Pair("activityTraceId", applicationActivityTraceId)))
                // 记录进入前台
                EngineTaskDB.addIntoForegroundRecord()

                // 跨天回到前台时强制退出登录
                try {
                    // Example: the app went to the background at 23:50 on one day and returns at
                    // 00:10 the next. The yMd strings differ, so the user is logged out. An empty
                    // saved value, as after a fresh install or the clearing done on forced logout,
                    // skips the check.
                    val dateTime = Date().time.toString()
                    val targetYearTime = formatTimestamp(dateTime, DateFormat.yMd)
                    val lastDateTime =
                        SPHelper.getString("default", "lastEnterForegroundDate", "")
                    if (!TextUtils.isEmpty(lastDateTime)) {
                        val lastYearTime = formatTimestamp(lastDateTime, DateFormat.yMd)
                        if (lastYearTime != targetYearTime) {
                            // 退出登录并跳转至Welcome页面
                            LoginOperation.forceLogoutIfNeed()
                            // 跳转至Welcome页面
                            val welcomeIntent = Intent(activity, WelcomeActivity::class.java)
                            // 保证跳转Activity为一个新的Task
                            welcomeIntent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            QuaroraApplication.quaroraApplication.startActivity(welcomeIntent)
                            activity.finish()
                            // Returning here skips the onForeground broadcast and the STARTED log
                            // for the activity being finished.
                            return
                        }
                    }
                } catch (e: Exception) {
                    // A failure while formatting dates is logged, and the normal foreground path
                    // continues.
                    e.printStackTraceAndLog()
                }
                // 通知所有开启的页面应用当前应用已经在前台
                GlobalObservable.postUpdate("onForeground")
            }
            activity.logLifecycle(ActivityProbe.Lifecycle.STARTED)
        }

        override fun onActivityResumed(activity: Activity) {
            activity.logLifecycle(ActivityProbe.Lifecycle.RESUMED)
        }

        override fun onActivityPaused(activity: Activity) {
            activity.logLifecycle(ActivityProbe.Lifecycle.PAUSED)
        }

        override fun onActivityStopped(activity: Activity) {
            activity.logLifecycle(ActivityProbe.Lifecycle.STOPPED)
            //当应用所有页面都不在前台的时候，更新状态位。
            if (frontCount.decrementAndGet() == 0) {
                // Marks the app as backgrounded, so the next onActivityStarted runs the foreground
                // checks.
                isInBG.getAndSet(true)
                val applicationActivityTraceId = activity.traceId()
                QuaroraApplication.quaroraApplication.logLifecycle(
                    ApplicationProbe.Lifecycle.ENTERBACKGROUND,
                    mutableMapOf(Pair("activityTraceId", applicationActivityTraceId)))
                // 记录进入后台
                EngineTaskDB.addIntoBackgroundRecord()

                // Stores the background time in epoch milliseconds as a string. onActivityStarted
                // reads it back to compare calendar days.
                SPHelper.putString(
                    "default",
                    "lastEnterForegroundDate",
                    Date().time.toString()
                )
                GlobalObservable.postUpdate("onBackground")
            }
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {
            // Saves this activity's traceId so a recreated instance can log it as
            // lastActivityTraceId in onActivityCreated.
            outState.putString("traceId", activity.traceId())
        }

        override fun onActivityDestroyed(activity: Activity) {
            activity.logLifecycle(ActivityProbe.Lifecycle.DESTROYED)
        }
    })
}

private const val LAST_ENTER_FOREGROUND_DATE = "lastEnterForegroundDate"
