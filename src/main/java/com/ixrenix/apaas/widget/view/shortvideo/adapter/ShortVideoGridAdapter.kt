/*
 * Backs a grid of short-video cells. A copy of the caller's list, plus one trailing entry when
 * more-video mode is on, becomes cells that show a thumbnail, a duration label and play, download
 * and delete icons. getView inflates a cell only when none is recycled, caches its child views in
 * a ShortVideoViewHolder stored as the view's tag, then binds it through setDataToItem and
 * loadImage. Those two choose between a locally present file and a remote one and set icons and
 * click handling to match. Downloads go through the shared shortVideoDownloader, started from each
 * cell's LoadingView listener, and isDowning and isLocalVideo are adapter-wide flags shared by all
 * cells.
 */
package com.ixrenix.apaas.widget.view.shortvideo.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager
import com.ixrenix.apaas.widget.view.shortvideo.OnLoadImageListener
import com.ixrenix.apaas.widget.view.shortvideo.OnShortVideoGridItemClickListener
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoUtil
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import com.ixrenix.apaas.widget.view.shortvideo.view.LoadingView
import java.io.File
import java.lang.ref.WeakReference

/**
 * The data list is only read. Each refresh copies it into gridData, so changes the owner makes to
 * it show up only after notifyDataSetChanged. Items that do not implement GridItemValue skip the
 * image binding entirely.
 */
class ShortVideoGridAdapter(val context: Context, private val data: List<Any>) : BaseAdapter() {

    var onShortVideoGridItemClickListener: OnShortVideoGridItemClickListener? = null
    /**
     * Taken from QuaroraWidgetModelManager once, when the adapter is built, and used both to test
     * whether a video file exists and to fetch it.
     */
    private val shortVideoDownloader = QuaroraWidgetModelManager.shortVideoDownloader
    /**
     * When true, resetGridData appends mValue after the real items, so the count becomes data.size
     * + 1.
     */
    private var isMoreVideo = false
    private var readOnly = false
    /**
     * Set to true in setDataToItem, and nothing in this class sets it back to false.
     */
    private var isLocalVideo = false //标记本地视频
    private val gridData = mutableListOf<Any>()
    /**
     * While true, taps on a placeholder cell do not reach onClick. It is set when the file already
     * exists at download time and cleared when the loading animation ends.
     */
    var isDowning = false

    /**
     * isMoreVideo is still false on this call, so resetGridData does not read mValue, which is
     * declared further down and initialised only after this block.
     */
    init {
        resetGridData()
    }

    override fun getCount(): Int {
        return gridData.size
    }

    override fun getItem(position: Int): Any {
        return gridData[position]
    }

    /**
     * The position doubles as the id, so ids do not stay stable when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Rebuilds gridData before the base class tells the grid to re-query, so getCount and getItem
     * see the new contents.
     */
    override fun notifyDataSetChanged() {
        resetGridData()
        super.notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Only new cells are inflated and given their holder and default icons in initItemView.
        // Inflating with a null parent means the item layout's root layout params are not applied
        // by the inflater.
        val view: View = convertView ?: run {
            val newView = LayoutInflater.from(context).inflate(R.layout.item_short_video_view, null)
            val viewHolder = ShortVideoViewHolder()
            initItemView(viewHolder, newView)
            newView.tag = viewHolder
            newView
        }

        // Every cell reaching this point carries a ShortVideoViewHolder tag, because new cells get
        // one above.
        val viewHolder = view.tag as ShortVideoViewHolder
        val item = getItem(position)
        setDataToItem(view, viewHolder, item, position)
        return view
    }

    /**
     * 给viewHolder引用的widget设置数据
     */
    private fun setDataToItem(
        view: View,
        viewHolder: ShortVideoViewHolder,
        item: Any,
        position: Int
    ) {
        // Both keep their defaults (null and 0) unless the video file is found locally, and
        // loadImage uses a null bitmap to pick the placeholder branch.
        var firstBitmap: Bitmap? = null
        var timeLength = 0
        val value = (item as? GridItemValue)?.getValue()

        value?.run {
            //播放的视频地址
            val url = if (localPath.isNullOrBlank() && fileName.isNotEmpty()) {
                PathConstant.VIDEOPATH + "/" + fileName
            } else {
                this.localPath
            }
            //优先播放本地视频
            if (File(url).exists()) {
                isLocalVideo = true
                // Frame extraction and duration reading run synchronously on the binding thread,
                // and only for a file that exists.
                firstBitmap = ShortVideoUtil.getVideoFirstFrameBitmap(url)
                timeLength = ShortVideoUtil.getVideoTimeLength(url)
            }

            // Items that are not GridItemValue never reach this call, so a recycled cell keeps its
            // previous visuals, while the listeners below are still rebound.
            loadImage(
                view,
                item,
                position,
                firstBitmap,
                timeLength,
                viewHolder
            )
        }

        //关闭事件
        viewHolder.clearIcon?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(view: View?) {
                // position and item are captured at bind time; because the listeners are
                // reassigned on every bind, a recycled cell reports its current item.
                onShortVideoGridItemClickListener?.onItemDelClick(position, item)
            }
        })

        //下载
        viewHolder.downloadIcon?.setOnClickListener(DownloadClickListener(viewHolder, this, position))

        //长按事件
        view.setOnLongClickListener {
            // Returning true consumes the long press, so it is not followed by the click listener.
            true
        }
    }

    /**
     * 给view加载图片
     */
    private fun loadImage(
        view: View,
        item: Any,
        position: Int,
        bitmap: Bitmap?,
        timeLength: Int,
        viewHolder: ShortVideoViewHolder
    ) {
        //时间转换
        val timeForMat = if (timeLength in 10..59) {
            "00:$timeLength"
        } else if (timeLength in 60..69) {
            "01:0" + (timeLength - 60)
        } else if (timeLength in 70..119) {
            "01:" + (timeLength - 60)
        } else if (timeLength == 120) {
            "02:00"
        } else {
            "00:0$timeLength"
        }
        val value = (item as? GridItemValue)?.getValue()

        //本地视频截图为空，展示网络视频占位图
        if (bitmap == null) {
            // No local frame. A non-empty fileName or localPath is treated as a remote video: the
            // download, play and (unless read-only) delete icons show, and the thumbnail is
            // fetched asynchronously. Otherwise the cell becomes the grey record slot.
            if (value != null && (value.fileName.isNotEmpty() || value.localPath.isNotEmpty())) {
                viewHolder.downloadIcon?.visibility = View.VISIBLE
                viewHolder.placeholderIcon?.visibility = View.GONE
                viewHolder.playIcon?.visibility = View.VISIBLE
                viewHolder.clearIcon?.visibility = if (readOnly) View.GONE else View.VISIBLE
                loadThumbImage(
                    shortVideoValue = value,
                    imageView = viewHolder.videoIcon
                )
                viewHolder.placeholderIcon?.setImageBitmap(
                    IconDataManager.getInternalIcon(
                        context,
                        "download",
                        Color.WHITE,
                        20
                    )
                )
            } else {
                viewHolder.downloadIcon?.visibility = View.GONE
                viewHolder.placeholderIcon?.visibility = View.VISIBLE
                viewHolder.playIcon?.visibility = View.GONE
                viewHolder.clearIcon?.visibility = View.GONE
                viewHolder.videoIcon?.setImageResource(R.drawable.bg_short_video)
                viewHolder.placeholderIcon?.setImageBitmap(
                    IconDataManager.getInternalIcon(
                        context,
                        "record",
                        Color.GRAY,
                        50
                    )
                )
            }

            // Without the local file there is no duration, so the label is hidden and reset to
            // 00:00 so a recycled cell does not keep an old value.
            viewHolder.timeView?.visibility = View.GONE
            viewHolder.timeView?.text = "00:00"
            view.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(view: View?) {
                    //未在下载状态
                    if (viewHolder.downloadIcon?.visibility == View.GONE && !isDowning) {
                        // Remote cells show the download icon, so taps on them are ignored here;
                        // only a cell with the icon hidden and no download flagged reaches
                        // onClick.
                        onShortVideoGridItemClickListener?.onClick()
                    }
                }
            })
        } else { //本地要显示截图
            if (isLocalVideo) {
                viewHolder.downloadIcon?.visibility = View.GONE
                viewHolder.placeholderIcon?.visibility = View.VISIBLE
                // The extracted first frame becomes the thumbnail, and the placeholder shows a
                // play glyph.
                viewHolder.videoIcon?.setImageBitmap(bitmap)
                viewHolder.placeholderIcon?.setImageBitmap(
                    IconDataManager.getInternalIcon(
                        context,
                        "play-f",
                        Color.WHITE,
                        20
                    )
                )
            } else {
                viewHolder.downloadIcon?.visibility = View.VISIBLE
                viewHolder.placeholderIcon?.visibility = View.GONE
                loadThumbImage(value, viewHolder.videoIcon)
                viewHolder.downloadIcon?.setImageBitmap(
                    IconDataManager.getInternalIcon(
                        context,
                        "download",
                        Color.WHITE,
                        20
                    )
                )
            }

            // These settings apply to both branches: a cell with a frame always shows play and
            // duration.
            viewHolder.playIcon?.visibility = View.VISIBLE
            viewHolder.timeView?.visibility = View.VISIBLE
            viewHolder.clearIcon?.visibility = if (readOnly) View.GONE else View.VISIBLE

            // timeForMat turns timeLength into mm:ss for 0 to 120, e.g. 7 gives 00:07, 45 gives
            // 00:45, 65 gives 01:05, 95 gives 01:35 and 120 gives 02:00. Any other value takes the
            // last branch as 00:0 followed by the number.
            viewHolder.timeView?.text = timeForMat
            view.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(view: View?) {
                    // Only cells with a frame report onItemClick; placeholder cells use the
                    // onClick path above.
                    onShortVideoGridItemClickListener?.onItemClick(position, item)
                }
            })
        }
    }

    /**
     * 加载短视频缩略图
     */
    private fun loadThumbImage(shortVideoValue: ShortVideoValue?, imageView: ImageView?) {
        // Returns early on any missing input and leaves the image view untouched.
        if (shortVideoValue == null || imageView == null || shortVideoValue.fileName == null ||
                shortVideoValue.localPath == null) {
            return
        }
        //本地计算缩略图
        imageView.setImageResource(R.drawable.bg_short_video_placeholder)
        // The thumbnail is addressed by replacing every "mp4" in the name and path with "png",
        // e.g. clip.mp4 becomes clip.png. replace changes all occurrences, including any inside
        // folder names.
        val imageUri = ImageUri()
        imageUri.fileName = shortVideoValue.fileName.replace("mp4", "png")
        imageUri.localPath = shortVideoValue.localPath.replace("mp4", "png")
        imageUri.createtime = shortVideoValue.datetime
        // Held weakly so a pending load does not keep a detached ImageView alive; if the view has
        // been collected, the result is dropped.
        val imageViewWR = WeakReference<ImageView>(imageView)
        // Asks the loader for a 100 by 100 pixel target, scaled with fitCenter.
        val requestOptions = RequestOptions().override(100).fitCenter()
        ImageLoader.getImageBitmap(imageUri, requestOptions, object :
                CompletionCallback<Bitmap> {
            override fun successHandler(result: Bitmap) {
                val ivPhoto = imageViewWR.get() ?: return
                ivPhoto.setImageBitmap(result)
            }

            override fun failHandler(e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Only affects cells bound after the call, since nothing is refreshed here, unlike
     * setMoreVideo.
     */
    fun setReadOnly(isReadOnly: Boolean) {
        readOnly = isReadOnly
    }

    fun setMoreVideo(isMoreVideo: Boolean) {
        this.isMoreVideo = isMoreVideo
        // Refreshes at once so the trailing entry appears or disappears.
        notifyDataSetChanged()
    }

    fun setOnShortViewGridItemClickListener(
        onShortVideoGridItemClickListener: OnShortVideoGridItemClickListener) {
        this.onShortVideoGridItemClickListener = onShortVideoGridItemClickListener
    }

    /**
     * Items must implement this to be drawn as videos; getValue is called on every bind and every
     * download start.
     */
    interface GridItemValue {
        fun getValue(): ShortVideoValue
    }

    /**
     * A single shared instance, appended as the last grid entry while isMoreVideo is true.
     */
    private val mValue = MoreValue()

    private fun resetGridData() {
        // Clearing first keeps repeated refreshes from adding the trailing entry more than once.
        gridData.clear()
        gridData.addAll(data)
        if (isMoreVideo) {
            gridData.add(mValue)
        }
    }

    /**
     * Runs once per inflated cell. The icons set here are defaults that loadImage may replace on
     * bind, and the readOnly check uses the value at inflation time.
     */
    private fun initItemView(viewHolder: ShortVideoViewHolder, view: View) {
        viewHolder.videoIcon = view.findViewById(R.id.item_grid_video_icon)
        viewHolder.placeholderIcon = view.findViewById(R.id.item_grid_placeholder_icon)
        viewHolder.downloadIcon = view.findViewById(R.id.item_grid_download_icon)
        viewHolder.loadView = view.findViewById(R.id.item_grid_loading_view)
        viewHolder.clearIcon = view.findViewById(R.id.item_grid_video_delete)
        viewHolder.playIcon = view.findViewById(R.id.item_gird_play_icon)
        viewHolder.timeView = view.findViewById(R.id.item_grid_video_time)
        //获取图标
        viewHolder.placeholderIcon?.setImageBitmap(IconDataManager.getInternalIcon(
            context,
                "record",
                Color.GRAY,
            50))
        viewHolder.downloadIcon?.setImageBitmap(IconDataManager.getInternalIcon(
            context,
                "download-f",
                Color.WHITE,
            20))
        viewHolder.clearIcon?.setImageBitmap(IconDataManager.getInternalIcon(
            context,
                "trash",
                Color.WHITE,
            20))
        viewHolder.playIcon?.setImageBitmap(IconDataManager.getInternalIcon(
            context,
                "record",
                Color.WHITE,
            20))

        if (readOnly) {
            viewHolder.clearIcon?.visibility = View.GONE
        }

        // Each cell's LoadingView gets its own listener bound to that view; this is how an
        // animation start becomes a download for a position.
        viewHolder.loadView?.setValueAnimatorListener(
            BuildValueAnimatorListener(
                viewHolder.loadView
                                                                          ))
    }

    /**
     * Looks up the item in gridData and ignores items that are not GridItemValue. context must be
     * an Activity here, because the cast throws otherwise. If the file already exists, the flag is
     * set and the grid rebinds so the local frame is picked up.
     */
    private fun startToDownLoadVideo(index: Int, loadingView: LoadingView?) {
        val item = getItem(index)
        val value = (item as? GridItemValue)?.getValue()
        value?.run {

            //文件未找到，重新下载
            if (!shortVideoDownloader.checkExist(this)) {
                //本地不存在，下载
                shortVideoDownloader.downVideoFile(
                    context as Activity,
                    this,
                    StartDownloadCallback(loadingView, this@ShortVideoGridAdapter)
                                                  )
            } else {
                isDowning = true
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Links LoadingView events to the adapter: start triggers the download for the given position,
     * and end stops the loader and clears isDowning. Cancel and repeat do nothing.
     */
    inner class BuildValueAnimatorListener(private val loadingView: LoadingView?) : LoadingView.OnValueAnimatorListener {
        override fun onEnd() {
            loadingView?.stopLoading(true)
            isDowning = false
        }

        override fun onStart(position: Int) {
            startToDownLoadVideo(position, loadingView)
        }

        override fun onCancel() {
        }

        override fun onRepeat() {
        }
    }

    /**
     * Switches a cell between a ready-to-play look and a retry-download look after a load result;
     * both outcomes stop the loading view.
     */
    inner class BuildLoadImageListener(private val placeholderIcon: ImageView?, private val downloadIcon: ImageView?, private val loadingView: LoadingView?) : OnLoadImageListener {
        override fun onSuccess() {
            placeholderIcon?.visibility = View.VISIBLE
            downloadIcon?.visibility = View.GONE
            placeholderIcon?.setImageBitmap(
                IconDataManager.getInternalIcon(
                    context,
                    "play-f",
                    Color.WHITE,
                    20
                )
            )
            loadingView?.stopLoading(true)
        }

        override fun onFailed() {
            downloadIcon?.visibility = View.VISIBLE
            placeholderIcon?.visibility = View.GONE
            downloadIcon?.setImageBitmap(IconDataManager.getInternalIcon(
                context,
                "download-f",
                Color.WHITE,
                20))
            loadingView?.stopLoading(true)
        }
    }

    /**
     * Caches one cell's child views. Every field is nullable because findViewById returns null for
     * an id the layout lacks.
     */
    class ShortVideoViewHolder {
        var videoIcon: ImageView? = null
        var playIcon: ImageView? = null
        var placeholderIcon: ImageView? = null
        var downloadIcon: ImageView? = null
        var loadView: LoadingView? = null
        var clearIcon: ImageView? = null
        var timeView: TextView? = null
    }

}
