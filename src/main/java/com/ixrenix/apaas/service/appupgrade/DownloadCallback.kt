package com.ixrenix.apaas.service.appupgrade

import android.app.Activity
import com.ixrenix.apaas.service.appupgrade.util.AppUpgradeUtils
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.FileUtil
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException

/** Writes the downloaded APK to the bean's target path, reporting progress, then installs it. */
class DownloadCallback(
    private val updateAppBean: UpdateAppBean,
    private val progress: UpdateDownloadProgress,
    private val activity: Activity
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        Dispatcher.main { progress.onFinish(false) }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        if (!response.isSuccessful || body == null) return onFailure(call, IOException("download failed: ${response.code}"))
        val file = FileUtil.createFile(updateAppBean.targetPath)
        val total = body.contentLength()
        try { body.byteStream().use { input ->
            file.outputStream().use { out ->
                val buf = ByteArray(8192)
                var done = 0L
                while (true) {
                    val n = input.read(buf)
                    if (n < 0) break
                    out.write(buf, 0, n)
                    done += n
                    Dispatcher.main { progress.onProgress(done, total) }
                }
            }
        } } catch (e: IOException) { return onFailure(call, e) }
        Dispatcher.main {
            progress.onFinish(true)
            AppUpgradeUtils.installApp(activity, File(updateAppBean.targetPath))
        }
    }
}
