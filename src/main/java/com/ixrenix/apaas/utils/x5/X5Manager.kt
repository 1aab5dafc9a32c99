/*
 * Singleton that starts the Tencent X5 (TBS) web core once, tracks its download and install state,
 * and passes SDK events to registered CoreDownloadCallback listeners on the main thread through
 * Dispatcher.mainIfNeed. startX5 must run first, because it stores the context that canUseX5Core
 * and repeatDownloadWhenFailure depend on. Listeners are held through weak references keyed by
 * identity hash, so listeners that have been collected resolve to null and are skipped.
 * webViewInitialIfNeed checks a WebView and restarts the core download when X5 is not in use and
 * no download is running.
 */
package com.ixrenix.apaas.utils.x5

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader
import com.tencent.smtt.sdk.TbsListener
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.utils.Dispatcher
import java.lang.ref.WeakReference

object X5Manager {

    private var context: Context? = null
    private var isStart = false
    /**
     * False until startX5 has stored a context; after that, true while the SDK does not report X5
     * as disabled.
     */
    val canUseX5Core: Boolean get() = context?.let { !QbSdk.isX5DisabledSync(it) } ?: false

    var progress: Int = 0
    internal var isDownloadFailure = false
    internal var isInstallFailure = false
    /**
     * Keys are identity-hash strings, so one listener object is registered once; cleared weak
     * references stay in the map until removeListener removes them.
     */
    internal var listenersMap = mutableMapOf<String, WeakReference<*>>()

    /**
     * 启动X5相关设置，进行TBS内核预加载
     */
    fun startX5(context: Context) {
        // Repeated calls return at once, so the context from the first call is the one kept.
        if (isStart) {
            return
        }
        isStart = true
        this.context = context
        val map = mutableMapOf<String, Any>()
        map["use_private_classloader"] = true
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        QbSdk.setTbsLogClient(X5LogClient(context))
        // Lets the core download run on networks other than Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true)
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(code: Int) {
                // Any code other than 100 marks the download as failed; code 105 also shows the
                // disk-full toast.
                isDownloadFailure = code != 100
                if (code == 105) {
                    Toast.makeText(context, "内核无法下载，磁盘已满", Toast.LENGTH_SHORT).show()
                }
                // Code 110 resets both failure flags and reaches listeners as a successful install
                // instead of a download result, returning before the log line.
                if (code == 110) {
                    isInstallFailure = false
                    isDownloadFailure = false
                    Dispatcher.mainIfNeed {
                        listenersMap.values.map { it.get() as? CoreDownloadCallback }.forEach { listener ->
                            listener?.onInstallFinish(!isInstallFailure)
                        }
                    }
                    return
                } else {
                    Dispatcher.mainIfNeed {
                        listenersMap.values.map { it.get() as? CoreDownloadCallback }.forEach { listener ->
                            listener?.onDownloadFinish(!isDownloadFailure)
                        }
                    }
                }
                Log.e("X5Manager", "onDownloadFinish -->下载X5内核完成：$code")
            }

            override fun onInstallFinish(code: Int) {
                // Only code 200 counts as a successful install.
                isInstallFailure = code != 200
                Dispatcher.mainIfNeed {
                    listenersMap.values.map { it.get() as? CoreDownloadCallback }.forEach { listener ->
                        listener?.onInstallFinish(!isInstallFailure)
                    }
                }
                Log.e("X5Manager", "onInstallFinish -->安装X5内核进度：$code")
            }

            override fun onDownloadProgress(downloadProgress: Int) {
                // Keeps the latest progress so webViewInitialIfNeed can tell whether the download
                // is unfinished.
                progress = downloadProgress
                Dispatcher.mainIfNeed {
                    listenersMap.values.map { it.get() as? CoreDownloadCallback }.forEach { listener ->
                        listener?.onDownloadProgress(progress)
                    }
                }
                Log.e("X5Manager", "onDownloadProgress -->下载X5内核进度：$downloadProgress")
            }
        })
        QbSdk.initX5Environment(context, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(initResult: Boolean) {
                // x5内核初始化完成的回调
                Log.e("X5Manager", " onViewInitFinished is $initResult")
            }

            override fun onCoreInitFinished() {
                Log.e("X5Manager", "预加载中...onCoreInitFinished")
            }
        })
        // TBS内核未初始化时进行预加载
        if (!QbSdk.isTbsCoreInited()) {
            Log.e("X5Manager", "预加载中...preinitX5WebCore")
            QbSdk.preInit(context, null)
        }
    }

    /**
     * 添加进度监听
     */
    fun addListener(listener: CoreDownloadCallback) {
        // Adding the same object a second time does nothing.
        val key = System.identityHashCode(listener).toString()
        if (listenersMap.containsKey(key)) {
            return
        }
        listenersMap[key] = WeakReference(listener)
    }

    /**
     * 移除进度监听
     */
    fun removeListener(listener: CoreDownloadCallback) {
        val key = System.identityHashCode(listener).toString()
        if (!listenersMap.containsKey(key)) {
            return
        }
        listenersMap.remove(key)
    }

    /**
     * 重新下载内核
     */
    fun repeatDownloadWhenFailure() {
        // Does nothing while a download is in progress; otherwise it clears progress and both
        // failure flags, then asks TbsDownloader to start again with the stored context.
        if (TbsDownloader.isDownloading()) {
            return
        }
        progress = 0
        isDownloadFailure = false
        isInstallFailure = false
        Log.e("X5Manager", "下载失败重新下载内核...repeatDownloadWhenFailure")
        TbsDownloader.startDownload(context)
    }

    /**
     * Returns early when X5 is usable, when the app needs a restart to pick up a core that can
     * load, or while a download runs. Past those checks no download is running, so a new download
     * starts when progress is below 100 or the WebView lacks the X5 extension.
     */
    fun webViewInitialIfNeed(webView: WebView) {
        if (canUseX5Core) {
            return
        }
        if (webView.isNeedRebootApp()) {
            return
        }
        if (TbsDownloader.isDownloading()) {
            return
        }
        if (progress < 100 && !TbsDownloader.isDownloading() || !webView.isUseX5()) {
            repeatDownloadWhenFailure()
        }
    }
}

/**
 * 是否使用x5
 */
fun WebView.isUseX5() = x5WebViewExtension != null

/**
 * 判断是否需要重新启动应用
 */
fun WebView.isNeedRebootApp(): Boolean {
    // True when the SDK says X5 can load but this WebView has no X5 extension yet.
    val canLoadX5 = QbSdk.canLoadX5(context)
    return !isUseX5() && canLoadX5
}
