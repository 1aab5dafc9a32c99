package com.ixrenix.apaas.widget.view.shortvideo.adapter

import android.view.View
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import com.ixrenix.apaas.widget.view.shortvideo.downloader.ShortVideoDownloadCallback
import com.ixrenix.apaas.widget.view.shortvideo.view.LoadingView

/**
 * The trailing "add" tile of a short-video grid: an item without a video, which the adapter shows
 * as the record slot.
 */
class MoreValue : ShortVideoGridAdapter.GridItemValue {
    override fun getValue() = ShortVideoValue()
}

/**
 * The download icon of a grid item: starts the item's spinner, whose start runs the download.
 */
class DownloadClickListener(
    private val viewHolder: ShortVideoGridAdapter.ShortVideoViewHolder,
    private val adapter: ShortVideoGridAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        viewHolder.downloadIcon?.visibility = View.GONE
        adapter.isDowning = true
        viewHolder.loadView?.startLoading(position)
    }
}

/**
 * End of a download started from the grid: the spinner stops and the grid shows the result.
 */
class StartDownloadCallback(
    private val loadingView: LoadingView?,
    private val adapter: ShortVideoGridAdapter
) : ShortVideoDownloadCallback {
    override fun onSuccess() {
        loadingView?.stopLoading(true)
        adapter.isDowning = false
        adapter.notifyDataSetChanged()
    }

    override fun onFailed(message: String?) {
        loadingView?.stopLoading(true)
        adapter.isDowning = false
        adapter.notifyDataSetChanged()
    }
}
