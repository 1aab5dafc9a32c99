/*
 * Ends a short-video download: success, or failure with an optional message.
 */
package com.ixrenix.apaas.widget.view.shortvideo.downloader

interface ShortVideoDownloadCallback {
    fun onSuccess()

    fun onFailed(message: String?)
}
