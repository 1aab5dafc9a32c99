/*
 * Sets up the common services once at app start. It reads the factory settings and points the
 * multi-platform config and silent-upgrade servers at them. It installs the header builder for
 * BizHttp and ties login, data init and logout to token refresh, true-time sync and the FlyEye
 * account probe. It forwards app foreground and background events to the registered service
 * lifecycles and installs the HTTP and OSS event listeners and exception displays. BizHttpClient
 * reads BizHttpEventsUtil.factory once, when its companion first builds the client, so startup()
 * has to set it before BizHttpClient is first used.
 */
package com.ixrenix.apaas.servicese

import com.alibaba.sdk.android.oss.common.OSSEventListener
import com.ixrenix.apaas.servicese.bizhttp.BizHttpEventsUtil
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpInterceptor
import com.ixrenix.apaas.servicese.exceptiondisplayconfig.BizHttpExceptionDisplay
import com.ixrenix.apaas.servicese.exceptiondisplayconfig.LoginModuleExceptionDisplay
import com.ixrenix.apaas.servicese.exceptiondisplayconfig.MultiPlatConfigExceptionDisplay
import com.ixrenix.apaas.servicese.exceptiondisplayconfig.OSSCommonExceptionDisplay
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionDisplayFilter
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe
import com.ixrenix.apaas.servicese.flyeye.probe.http.FlyEyeHttpEventsListener
import com.ixrenix.apaas.servicese.flyeye.probe.http.FlyEyeOSSEventsListener
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfigConst
import com.ixrenix.apaas.servicese.providertoken.ProviderTokenMaintainer
import com.ixrenix.apaas.servicese.refreshtoken.AutoRefreshToken
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycle
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleManager
import com.ixrenix.apaas.servicese.servicelifecycle.ServiceLifecycleRegister
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.service.appupgrade.ninja.SlientUpgradeManager
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.GlobalObservable
import java.util.UUID
import kotlin.math.abs
import kotlin.random.Random

/**
 * 通用服务
 */
object QuaroraServicese{

    fun startup() {
        // The multi-platform config server comes from the factory settings (assets/configs.xml).
        FactorySettingParser.parse()
        MultiPlatConfigConst.initMultiPlatConfigIPPort()
        // So does the version server of the silent upgrade.
        SlientUpgradeManager.initUpgradeConfig(FactorySetting.get("upgrade_ip"), FactorySetting.get("upgrade_port"))
        // Each call builds a new map. That gives every call its own req_id (a random value in 0
        // until Int.MAX_VALUE) and its own X-B3-TraceId (a UUID with hyphens removed, 32 hex
        // digits). The token is read from TokenStore at call time, not at startup.
        BizHttpHeader.makeHeader = {
            with (mutableMapOf(
                "Content-Type" to "application/json",
                "req_id" to abs(Random.nextInt(Int.MAX_VALUE)).toString(),
                "ctcode" to "2",
                "token" to TokenStore.token,
                "X-B3-TraceId" to UUID.randomUUID().toString().replace("-", "")
            )) {

                // The developer switch is read from storage on every call, so turning it on
                // affects the next header map without a restart.
                if(Tracing.isOn){
                    put("debug", "true")
                }

                // tecode is sent only for a tenant code that is non-null and not blank, so an
                // empty or whitespace code leaves the header out.
                if(!UserInfo.tenantCode.isNullOrBlank()){
                    put("tecode", UserInfo.tenantCode!!)
                }
                // Returning the map makes it the result of with and therefore of makeHeader.
                this
            }
        }

        ServiceLifecycleRegister.register(object : ServiceLifecycle {
            override fun onUserLogin() {
                // Replaces the FlyEye account probe with one built from the last logged-in
                // enterprise name and the current account info. accountInfo must already be set
                // when onUserLogin runs, or the !! throws. The three user names are joined with
                // "|".
                FlyEye.accountProbe = UserInfoDB.getLastLoginEntInfo().entName.let { entName ->
                    UserInfo.accountInfo!!.run {
                        APaaSAccountProbe(
                            entName,
                            mbCode,
                            accountCode,
                            tenantCode,
                            tenantName,
                            positionName,
                            "$userName1|$userName2|$userName3",
                            userInfoName
                        )
                    }
                }
            }

            // Starts token refresh, provider-token upkeep and true-time sync, and onUserLogout
            // stops the same three in the same order.
            override fun onInitData() {
                AutoRefreshToken.resume()
                ProviderTokenMaintainer.start()
                TrueTimeService.resume()
            }

            override fun onUserLogout() {
                AutoRefreshToken.suspend()
                ProviderTokenMaintainer.stop()
                TrueTimeService.suspend()
                // Drops the account details from the probe but carries the current envName over to
                // the new one.
                FlyEye.accountProbe = APaaSAccountProbe(envName = FlyEye.accountProbe.envName)
            }
        })

        // The app's foreground/background changes reach the registered service lifecycles.
        GlobalObservable.addObserver(this, "onForeground") { Dispatcher.thread { ServiceLifecycleManager.performOnForceground() } }
        GlobalObservable.addObserver(this, "onBackground") { Dispatcher.thread { ServiceLifecycleManager.performOnBackground() } }

        // Sends OSS SDK events to FlyEye's listener factory.
        OSSEventListener.setFactory(FlyEyeOSSEventsListener.factory)
        // 设置BizHttp事件监听器
        BizHttpEventsUtil.factory = FlyEyeHttpEventsListener.factory
        BizHttpInterceptor.interceptResult = { url, headers, duration, code, responseBody ->
        }
        // Registers the display rules for BizHttp, login-module, multi-platform config and OSS
        // exceptions.
        ExceptionDisplayFilter.run {
            register(BizHttpExceptionDisplay::class.java)
            register(LoginModuleExceptionDisplay::class.java)
            register(MultiPlatConfigExceptionDisplay::class.java)
            register(OSSCommonExceptionDisplay::class.java)
        }
    }

    
}
