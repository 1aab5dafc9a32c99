package com.ixrenix.apaas.service.appupgrade

import android.app.Activity
import com.ixrenix.apaas.service.appupgrade.util.AppUpgradeUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Writes the downloaded apk to the bean's target path, reporting progress, then installs it.
 */
class DownloadCallback(
    private val updateAppBean: UpdateAppBean,
    private val progress: UpdateDownloadProgress,
    private val activity: Activity
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        progress.onDone(null)
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        if (!response.isSuccessful || body == null) {
            response.close()
            progress.onDone(null)
            return
        }
        val file = File(updateAppBean.targetPath)
        file.parentFile?.mkdirs()
        val total = body.contentLength()
        var done = 0L
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    done += read
                    if (total > 0) progress.onProgress((done * 100 / total).toInt())
                }
            }
        }
        progress.onDone(file)
        AppUpgradeUtils.installApp(activity, file)
    }
}
