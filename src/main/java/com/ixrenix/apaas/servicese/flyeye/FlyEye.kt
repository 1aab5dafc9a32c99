/*
 * Wraps the flylog library as one object: the enable flag and the common probe parameters read and
 * write flylog's Config directly, and the account probe goes through FlyLog. The account getter
 * falls back to a new, unregistered APaaSAccountProbe when the registered probe is not of that
 * type. Call init once at startup. It fills Config's server fields from factory settings before
 * FlyLog.init runs. After init, probes are passed as lambdas to sendProbe or sendProbeAsync.
 */
package com.ixrenix.apaas.servicese.flyeye

import android.content.Context

import com.ixrenix.apaas.flylog.Config
import com.ixrenix.apaas.flylog.FlyLog
import com.ixrenix.apaas.flylog.probe.AccountProbe
import com.ixrenix.apaas.servicese.FactorySetting
import com.ixrenix.apaas.servicese.FactorySettingParser
import com.ixrenix.apaas.flylog.probe.Probe
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe
import com.ixrenix.apaas.servicese.flyeye.utils.ProcessUtil

/**
 * 小飞鸽，对 flylog 的封装
 *
 * 初始化：调用一次 [FlyEye.init]，仅在主进程中生效
 *
 * Probe 即为一条埋点数据。
 */

object FlyEye {

    /**
     * 是否生效
     */
    var isEnable
        get() = Config.isEnable
        set(value) {
            Config.isEnable = value
        }

    /**
     * 公共参数
     */
    var probeConfig
        get() = Config.probeConfig
        set(value) {
            Config.probeConfig = value
        }

    /**
     * 帐号probe
     */
    var accountProbe
        get() = FlyLog.getAccountProbe<AccountProbe>() as? APaaSAccountProbe ?: APaaSAccountProbe()
        set(value) {
            FlyLog.setAccountProbe(value)
        }


    fun init(context: Context): Boolean {
        // 非主进程不初始化
        val curProcess = ProcessUtil.getProcessName()
        val pk = context.packageName
        // Init goes on only when the process name is empty or equals the package name, so for
        // package "pkg" a process named "pkg:push" returns false and nothing is set up.
        if (curProcess.isNotEmpty() && pk != curProcess) {
            return false
        }
        // The telemetry server is a factory setting (assets/configs.xml).
        FactorySettingParser.parse()
        // Each setting overrides Config only when it is present, so a missing key keeps the value
        // Config already had.
        FactorySetting.get("flylog_address")?.let { Config.address = it }
        FactorySetting.get("sls_endpoint")?.let { Config.slsEndpoint = it }
        FlyLog.init(context, "apaaslog", "app")
        return true
    }

    fun sendProbe(probe: () -> Probe) = FlyLog.sendProbe(probe)
    fun sendProbeAsync(probe: () -> Probe) = FlyLog.sendProbeAsync(probe)

}
