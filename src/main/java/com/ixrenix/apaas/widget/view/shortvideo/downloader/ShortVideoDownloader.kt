package com.ixrenix.apaas.widget.view.shortvideo.downloader

import android.app.Activity
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue

/**
 * Where a short video's file comes from (set by the app; see QuaroraWidgetModelManager).
 */
interface ShortVideoDownloader {
    fun checkExist(videoValue: ShortVideoValue): Boolean

    fun downVideoFile(activity: Activity, videoValue: ShortVideoValue, callback: ShortVideoDownloadCallback)
}
