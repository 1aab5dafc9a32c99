package com.ixrenix.apaas.widget.view.shortvideo.downloader

import android.app.Activity
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue

/**
 * Until the app sets its own: every video counts as present, so nothing is downloaded.
 */
class DefaultShortVideoDownloader : ShortVideoDownloader {
    override fun checkExist(videoValue: ShortVideoValue): Boolean = true

    override fun downVideoFile(activity: Activity, videoValue: ShortVideoValue, callback: ShortVideoDownloadCallback) {}
}
