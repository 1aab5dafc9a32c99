/*
 * Supplies Glide with an InputStream for an image described by an ImageURI, read from the file at
 * its path. When that file is missing and the network is reachable, it first asks UniqDownload to
 * fetch it, keyed by this fetcher's hash code. Cancel reuses that key to stop the download. Each
 * load is traced in a FlyEye span. Failures are wrapped in ImagerMerchantException and reported
 * through onLoadFailed. The opened stream is kept so cleanup can close it.
 */
package com.ixrenix.apaas.engine.core.imagermerchant

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeSpan
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.utils.reachable.UnreachableException
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class OSSDataFetcher(private val imageURI: ImageURI) : DataFetcher<InputStream> {
    /**
     * Set by loadData, then closed and cleared by cleanup; a close error there is ignored.
     */
    private var stream: InputStream? = null

    override fun cleanup() {
        try {
            stream?.close()
        } catch (e: IOException) {
        }
        stream = null
    }

    override fun cancel() {
        //任务取消的时候 不去下载
        UniqDownload.cancel(this.hashCode().toString(), imageURI.filePath)
    }

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun getDataSource(): DataSource {
        // 这里本地的数据是指app内容的数据；而不是本地仓库图片
        return DataSource.LOCAL
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        val span = FlyEye.makeSpan("OSSDataFetcher")?.apply {
            setAttribute(
                mutableMapOf(
                    "filePath" to imageURI.filePath,
                    "dateTime" to imageURI.dateTime,
                    "storageType" to imageURI.storageType,
                    "thumbnailSize" to imageURI.thumbnailSize.toString()
                )
            )
        }

        try {
            val filePath = imageURI.filePath
            if (filePath.isEmpty()) {
                throw Exception("文件路径为空")
            }

            val file = File(filePath)
            if (!file.exists()) {
                // With no local copy and no network, the load fails at once with
                // UnreachableException.
                if (Reachable.isNetworkAvailable()) {
                    UniqDownload.downloadFile(
                        this.hashCode().toString(),
                        imageURI.storageType,
                        imageURI.dateTime,
                        filePath,
                        imageURI.thumbnailSize?.let {
                            mapOf(
                                "height" to it.height,
                                "width" to it.width
                            )
                        }
                    )
                } else {
                    throw UnreachableException()
                }
            }

            // If the file still does not exist here, FileInputStream throws FileNotFoundException,
            // which goes to the catch below like any other failure.
            callback.onDataReady(FileInputStream(file).also { stream = it })
        } catch (e: Exception) {
            ImagerMerchantException(imageURI, e).also {
                span?.apply {
                    recordException(it)?.setErrorStatus()
                }
                it.printStackTraceAndLog()
                callback.onLoadFailed(it)
            }
        } finally {
            // Runs on success and failure alike, so the span made above is always ended.
            span?.end()
        }
    }
}
