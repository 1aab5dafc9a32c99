/*
 * Shows recorded short videos in a form grid and lets the user record, play and delete them
 * through QuaroraShortVideoService. The adapter holds the same videoData list, so all changes
 * happen in place on that list. refresh loads a form value without signalling anyone. Recording,
 * deleting from the player and delete clicks all end in refreshView(true), which sends view-model
 * copies to the callback and reports a height change.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.widget.view.FormNoScrollGridView
import com.ixrenix.apaas.widget.view.shortvideo.OnShortVideoDeleteListener
import com.ixrenix.apaas.widget.view.shortvideo.OnShortVideoGridItemClickListener
import com.ixrenix.apaas.widget.view.shortvideo.OnShortVideoListener
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoUtil
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoViewCallBack
import com.ixrenix.apaas.widget.view.shortvideo.QuaroraShortVideoService
import com.ixrenix.apaas.widget.view.shortvideo.adapter.ShortVideoGridAdapter
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoVMData
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import java.io.File
import java.util.ArrayList
import java.util.UUID

class ShortVideoGridView : FormNoScrollGridView, FormViewBehavior<Any?> {

    private var shortVideoGridAdapter: ShortVideoGridAdapter? = null

    private var readOnly = false

    private var require = false
    private var maxNumber = 1

    private var maxDuration = 15
    private var callBack: ShortVideoViewCallBack? = null
    /**
     * Mutate this list in place rather than reassigning it, because initView hands this same list
     * to the adapter.
     */
    var videoData: MutableList<ShortVideoValue> = ArrayList<ShortVideoValue>()

    private var fileName: String = ""
    private var fileDir: String = ""
    private var viewObservable: ViewObservable? = null

    constructor(context: Context) : super(context) {
        this.initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.initView()
    }

    /**
     * Runs from the constructors before any setter, so the adapter starts writable with the add
     * tile shown until setReadOnly changes it.
     */
    private fun initView() {
        this.shortVideoGridAdapter = ShortVideoGridAdapter(context, videoData)

        this.shortVideoGridAdapter?.setReadOnly(this.readOnly)

        this.shortVideoGridAdapter?.setMoreVideo(true)
        this.shortVideoGridAdapter?.setOnShortViewGridItemClickListener(getOnShortVideoGridItemClickListener())
        adapter = this.shortVideoGridAdapter
    }

    override fun refresh(data: FormViewData<Any?>) {
        this.videoData.clear()
        (data.value as List<ShortVideoValue>?)?.let { this.videoData.addAll(it) }
        this.refreshView(false)
    }

    override fun getView(): View {
        return this
    }

    /**
     * The add tile shows only while writable and under the limit. For example, with maxNumber 1
     * and one video, setMoreVideo gets false.
     */
    internal fun refreshView(isValueChange: Boolean) {
        this.shortVideoGridAdapter?.let { adapter ->
            adapter.setMoreVideo(!readOnly && videoData.size < this.maxNumber)
            adapter.notifyDataSetChanged()
        }
        val displayData: MutableList<ShortVideoVMData> = ArrayList<ShortVideoVMData>()
        for (value in this.videoData) {
            displayData.add(ShortVideoVMData(value))
        }
        // Only user edits notify listeners; loading data through refresh passes false.
        if (isValueChange) {
            callBack?.callBack(displayData)
        }
        if (isValueChange) {
            viewObservable?.onViewHeightChange()
        }
    }

    fun setReadOnly(isReadOnly: Boolean) {
        this.readOnly = isReadOnly
        this.shortVideoGridAdapter?.setReadOnly(isReadOnly)
        this.shortVideoGridAdapter?.setMoreVideo(!isReadOnly && this.videoData.size < this.maxNumber)
    }

    fun setRequire(isRequired: Boolean) {
        this.require = isRequired
    }

    fun setMaxNumber(maxNumber: Int) {
        // The adapter picks up the new limit only on the next setReadOnly or refreshView call.
        this.maxNumber = maxNumber
    }

    fun setMaxDuration(maxDuration: Int) {
        this.maxDuration = maxDuration
    }

    fun setCallBack(shortVideoViewCallBack: ShortVideoViewCallBack) {
        this.callBack = shortVideoViewCallBack
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    /**
     * For "/a/b/clip.mp4" the name becomes "clip" and the frame is saved as IMAGEPATH/clip.png;
     * every ".mp4" in the name is removed, not just the suffix.
     */
    private fun saveThumbImage(filePath: String) {
        val bitmap = ShortVideoUtil.getVideoFirstFrameBitmap(filePath)
        var imageName = filePath.substringAfterLast("/")
        imageName = imageName.replace(".mp4", "")
        val imagePath = PathConstant.IMAGEPATH.appendPathComponet("$imageName.png")
        PhotoUtils.saveBitmap2file(bitmap, imagePath)
    }

    private fun getOnShortVideoGridItemClickListener(): OnShortVideoGridItemClickListener {
        return object : OnShortVideoGridItemClickListener {
            override fun onClick() {
                // Each recording gets a fresh UUID name in VIDEOPATH, and the result arrives in
                // ShortVideoListener.onShortVideo.
                fileName = UUID.randomUUID().toString() + ".mp4"
                fileDir = PathConstant.VIDEOPATH
                QuaroraShortVideoService.video(context, fileName, fileDir, maxDuration, ShortVideoListener())
            }

            override fun onItemClick(position: Int, data: Any) {
                // Ignores positions past the list, such as the add tile.
                if (position >= videoData.size) return
                val shortVideoValue = videoData[position]
                QuaroraShortVideoService.play(context, shortVideoValue, position, readOnly, object : OnShortVideoDeleteListener {
                    // Uses the position the player reports back; the file is removed before the
                    // entry because the path is read by position.
                    override fun onDelete(position: Int) {
                        checkFileIsExistAndDelete(position)
                        videoData.removeAt(position)
                        refreshView(true)
                    }
                })
            }

            /**
             * Long clicks do nothing.
             */
            override fun onItemLongClick(position: Int, data: Any) {

            }

            override fun onItemDelClick(position: Int, data: Any) {
                // 删除文件
                checkFileIsExistAndDelete(position)
                videoData.removeAt(position)
                refreshView(true)
            }
        }
    }

    /**
     * Only files under VIDEOPATH are checked; a missing file is skipped, and the result of delete
     * is ignored.
     */
    internal fun checkFileIsExistAndDelete(position: Int) {
        val fileName = videoData[position].fileName
        val file = File(PathConstant.VIDEOPATH + "/" + fileName)
        if (file.exists()) {
            file.delete()
        }
    }

    inner class ShortVideoListener : OnShortVideoListener {

        /**
         * Always accepts the taken video.
         */
        override fun onVideoTaken(videoValue: ShortVideoValue): Boolean {
            return true
        }

        override fun onShortVideo(videoValue: ShortVideoValue, locationValue: LocationValue) {
            val shotVideoValue = ShortVideoValue(videoValue, locationValue)

            // Appended without checking maxNumber; the add tile hides afterwards through
            // refreshView.
            videoData.add(shotVideoValue)

            // A blank localPath with fileName "x.mp4" gives VIDEOPATH/x.mp4; otherwise localPath
            // is used as is.
            val filePath = if (videoValue.localPath.isNullOrBlank() && videoValue.fileName.length > 0) {
                "${PathConstant.VIDEOPATH}/${videoValue.fileName}"
            } else {
                videoValue.localPath
            }

            // 保存视频首帧图像
            saveThumbImage(filePath)
            refreshView(true)
        }
    }
}
