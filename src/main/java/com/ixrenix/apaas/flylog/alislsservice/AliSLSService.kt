/*
 * Wraps an Aliyun SLS log producer client: the constructor builds a producer for one project and
 * logstore with a persistent on-disk cache, and addLog queues key-value entries into it.
 * Credentials are swapped in place on the producer config through setConfig or setToken. Fresh
 * tokens come from the caller's TokenUpdate. They are requested both by a repeating timer that
 * setConfig starts and by the send callback when the server answers unauthorized. A flag guarded
 * by tokenRefreshingLock keeps these two triggers from running overlapping updates.
 */
package com.ixrenix.apaas.flylog.alislsservice

import android.content.Context
import com.aliyun.sls.android.producer.Log
import com.aliyun.sls.android.producer.LogProducerCallback
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerConfig
import com.aliyun.sls.android.producer.LogProducerException
import com.aliyun.sls.android.producer.LogProducerResult
import com.ixrenix.apaas.flylog.Config
import java.io.File
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class AliSLSService(context: Context, project: String, logstore: String, tokenUpdate: TokenUpdate) {
    companion object {
        val tag: String = AliSLSService::class.java.name
    }

    private var client: LogProducerClient? = null
    private var config: LogProducerConfig? = null
    private val tokenUpdate: TokenUpdate
    private var timer: Timer? = null
    private var tokenRefreshing = false
    /**
     * Serves only as the monitor object for the synchronized blocks; its date value is never read.
     */
    private val tokenRefreshingLock = Date()
    /**
     * Milliseconds: 2,700,000 ms is the 2700 s noted below, so the first timed refresh fires 45
     * minutes after setConfig.
     */
    private val timerDelay: Long = 2700000
    private val timerPeriod: Long = 2700000 //每2700s刷新一次

    // Declared before init so the producer client is created with it.
    private val callback =
        LogProducerCallback { resultCode, reqId, errorMessage, logBytes, compressedBytes ->
            if (resultCode == LogProducerResult.LOG_PRODUCER_OK.ordinal) {
                // Log sent successfully.
            } else if (resultCode == LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED.ordinal) {
                // 当前错误码为认证错误，刷新token。
                synchronized(tokenRefreshingLock) {
                    // Early exit only; refreshToken repeats this check under the lock, so a race
                    // between here and there still starts just one update.
                    if (tokenRefreshing)
                        return@LogProducerCallback
                }

                refreshToken()
            }
        }

    init {
        this.tokenUpdate = tokenUpdate
        initProducer(
            context,
            project,
            logstore,
            SLSConfig("", "", "", 0)
        )
    }

    /**
     * A LogProducerException is printed and swallowed, leaving client and config null; setConfig
     * and setToken then skip the credential reset, and addLog throws on client!!.
     */
    private fun initProducer(context: Context, project: String, logstore: String, slsConfig: SLSConfig) {
        try {
            //获取安全策略参数
            val accessKeyId = slsConfig.accessKeyId
            val accessKeySecret = slsConfig.accessKeySecret
            val securityToken = slsConfig.securityToken
            val endpoint = Config.slsEndpoint
            val config =
                LogProducerConfig(
                    context,
                    endpoint,
                    project,
                    logstore,
                    accessKeyId,
                    accessKeySecret,
                    securityToken
                )

            config.setTopic("android_log") // 设置日志主题，用来区分日志。
            config.setPacketLogBytes(1024 * 1024) // 设置每个 Log Group 打包的字节数
            config.setPacketLogCount(1024) // 设置每个 Log Group 打包的日志条数
            config.setPacketTimeout(3000) // 设置每个 Log Group 打包的超时时间，单位为 ms
            config.setMaxBufferLimit(64 * 1024 * 1024) // 设置缓存日志的最大字节数

            config.setSendThreadCount(2) // 设置网络发送的并发个数
            config.setDestroyFlusherWaitSec(2) // 设置回收 flusher 的超时时间，单位为秒
            config.setDestroySenderWaitSec(2) // 设置回收 sender 的超时时间，单位为秒
            config.setCompressType(1) // 设置数据传输时所采用的压缩方式
            config.setMaxLogDelayTime(604800) // 设置日志最大的滞留时间（秒），7*24小时
            config.setDropDelayLog(0) // 设置是否允许丢弃滞留太久的日志
            config.setDropUnauthorizedLog(0) // 设置是否允许丢弃未认证的日志
            config.setPersistent(1) // 设置是否开启持久化缓存功能（0：关闭 1：打开）
            // Resolves to log_data.dat directly inside the app's private files directory.
            config.setPersistentFilePath(
                context.filesDir
                    .toString() + String.format(
                    "%slog_data.dat",
                    File.separator
                )
            ) // 设置保存日志的持久化文件路径
            config.setPersistentForceFlush(0) // 设置是否开启强制刷入文件功能（0：关闭，1：开启）
            config.setPersistentMaxFileCount(10) // 设置持久化文件的最大数
            config.setPersistentMaxFileSize(1024 * 1024) // 设置每个持久化文件的最大尺寸
            config.setPersistentMaxLogCount(64 * 1024) // 设置持久化缓存的最大日志条数

            this.config = config
            client = LogProducerClient(this.config, callback)
        } catch (e: LogProducerException) {
            e.printStackTrace()
        }
    }

    /**
     * Applies the new credentials to the live config, then restarts the refresh timer, so each
     * call replaces any earlier schedule.
     */
    fun setConfig(slsConfig: SLSConfig) {
        if (this.config != null) {
            this.config?.resetSecurityToken(
                slsConfig.accessKeyId,
                slsConfig.accessKeySecret,
                slsConfig.securityToken
            )
        }
        periodUpdateToken(slsConfig.expiration)
    }

    fun setToken(slsToken: SLSToken) {
        if (this.config != null) {
            this.config?.resetSecurityToken(
                slsToken.accessKeyId,
                slsToken.accessKeySecret,
                slsToken.securityToken
            )
        }
    }

    private fun periodUpdateToken(expiration: Long) {
        // Cancelling first leaves only one timer thread scheduling refreshes after repeated
        // setConfig calls.
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                synchronized(tokenRefreshingLock) {
                    if (tokenRefreshing)
                        return
                }

                refreshToken()
            }
        }, timerDelay, timerPeriod)
    }

    /**
     * Check and set happen in one locked block, so only one caller gets past it; the flag stays
     * set until TokenUpdate invokes the callback, and if it never does, every later refresh
     * returns early.
     */
    private fun refreshToken() {
        synchronized(tokenRefreshingLock) {
            if (tokenRefreshing)
                return

            tokenRefreshing = true
        }

        // The flag is cleared only after the new credentials are applied (or none came), so
        // unauthorized callbacks in between start no second update.
        tokenUpdate.update { slsToken ->
            if (slsToken != null) setToken(slsToken)
            synchronized(tokenRefreshingLock) {
                tokenRefreshing = false
            }
        }
    }

    /**
     * Returns whether the producer accepted the entry; the actual send outcome is reported later
     * to callback.
     */
    fun addLog(contents: Map<String, String>): Boolean {
        val log = Log()
        log.putContents(contents)
        return client!!.addLog(log).isLogProducerResultOk
    }


}
