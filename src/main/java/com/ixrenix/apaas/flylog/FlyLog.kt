/*
 * Runs a logging facade. init wires an SLS service to a token refresher, records reinstalls, sends
 * an init probe, flushes probes queued before init, then fetches remote settings that can disable
 * logging or replace the service config. sendProbe builds and ships a probe on the caller's
 * thread; sendProbeAsync builds it there but makes and ships the log on a worker thread. Until
 * slsService is set, both add built probes to a cache guarded by cacheLock.
 */
package com.ixrenix.apaas.flylog

import android.content.Context

import com.ixrenix.apaas.flylog.alislsservice.AliSLSService
import com.ixrenix.apaas.flylog.alislsservice.SLSToken
import com.ixrenix.apaas.flylog.alislsservice.TokenUpdate
import com.ixrenix.apaas.flylog.probe.AccountProbe
import com.ixrenix.apaas.flylog.probe.IProbe
import com.ixrenix.apaas.flylog.probe.InitProbe
import com.ixrenix.apaas.flylog.service.SDKRequest
import com.ixrenix.apaas.flylog.utils.AppInfo
import com.ixrenix.apaas.flylog.utils.ApplicationContext
import com.ixrenix.apaas.flylog.utils.SPHelper
import com.ixrenix.apaas.flylog.utils.WorkThread

import java.util.Date

object FlyLog {

    private val tag = FlyLog::class.java.name

    private var inited = false
    private var slsService: AliSLSService? = null

    fun init(context: Context, project: String, logstore: String) {
        // Later calls return at once, so the project and logstore from the first call stay in
        // effect.
        if (inited) return
        inited = true

        // 初始化 Context
        ApplicationContext.context = context.applicationContext

        // 初始化 SLS 服务
        val service = AliSLSService(
            ApplicationContext.context, project, logstore, TokenUpdateImpl()
        )
        // Set before the cache flush, so the flushed sendProbeAsync calls find the service and do
        // not add back to the cache they are iterating.
        slsService = service

        // 检查应用是否重新安装
        checkReinstall()

        // 发送初始化探针
        service.addLog(InitProbe().make())

        // 发送缓存的探针
        synchronized(cacheLock) {
            // Each cached probe is already built, so the lambda just returns it, and its make()
            // runs on the worker thread.
            cache.forEach { sendProbeAsync { it } }
            cache.clear()
        }

        // 初始化远程配置
        SDKRequest.setRequestAddress(Config.address)
        SDKRequest.initSdk {
            // A null response leaves Config.isEnable and the service config as they were.
            it ?: return@initSdk
            Config.isEnable = it.enable
            if (!it.enable) return@initSdk

            service.setConfig(it.config)
        }
    }

    // region AccountProbe

    fun setAccountProbe(accountProbe: AccountProbe) {
        AccountProbe.info = accountProbe
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : AccountProbe> getAccountProbe(): T? {
        return try {
            // The as? cast is unchecked under erasure, so a mismatched T is not caught here but at
            // the caller's first typed use.
            AccountProbe.info as? T
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // endregion

    // region 发送探针

    /**
     * 添加一条日志。
     * notice: 该接口会在当前线程内做探针数据的采集。
     */
    fun sendProbe(probe: () -> IProbe) {
        try {
            if (!Config.isEnable) return

            val service = slsService
            if (service == null) {
                // sdk 可能未初始化完成，将 probe 缓存
                synchronized(cacheLock) { cache.add(probe()) }
                return
            }

            service.addLog(probe().make())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 添加一条日志。
     * notice: 非阻塞调用，会试图在工作线程做探针数据的采集。
     */
    fun sendProbeAsync(probe: () -> IProbe) {
        try {
            if (!Config.isEnable) return

            val service = slsService
            if (service == null) {
                // sdk 可能未初始化完成，将 probe 缓存
                synchronized(cacheLock) { cache.add(probe()) }
                return
            }

            val probe = probe()

            WorkThread.execute {
                try {
                    service.addLog(probe.make())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val cacheLock = Date()
    private val cache = ArrayList<IProbe>()

    // endregion

    /**
     * 调试开关，开启后，会将debug日志输出到控制台
     */
    var consolePrintLog = true

    // region 辅助

    private class TokenUpdateImpl : TokenUpdate {
        override fun update(cb: (SLSToken?) -> Unit) {
            // Token refresh goes through SDKRequest, and a null response passes null on to the
            // callback.
            SDKRequest.refreshToken { cb(it?.slsToken) }
        }
    }

    private fun checkReinstall() {
        try {
            val clientVer = AppInfo.clientVer
            val old = SPHelper.getString("flylog", "clientVer", "")
            if (old.isEmpty()) {
                // 一般是用于首次安装后记录下 clientVer
                SPHelper.putString("flylog", "clientVer", clientVer)
            } else if (old != clientVer) {
                // 检测到应用已被重新升级安装
                SPHelper.put("flylog") {
                    // A changed version drops installId and firstInstall and stores the new
                    // version in one edit.
                    it.remove("installId")
                    it.remove("firstInstall")
                    it.putString("clientVer", clientVer)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // endregion

}
