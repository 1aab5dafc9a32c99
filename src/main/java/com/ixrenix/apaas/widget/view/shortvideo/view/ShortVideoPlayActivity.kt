/*
 * A full-screen preview for one short video, opened through start with a serialized
 * ShortVideoValue, an optional LocationValue and a flag marking a freshly recorded clip. onCreate
 * reads the extras and picks the value to show. configVideoPlayer then resolves a playable path
 * and sets a first-frame cover, and showVideo starts playback on tap. The buttons report back
 * through static listeners on QuaroraShortVideoService: confirm passes the value and location to
 * onShortVideoListener, and clear asks onShortVideoEditListener to delete at position. When
 * isVideo is set, leaving by dismiss or back deletes the file under PathConstant.VIDEOPATH, and
 * onDestroy releases playback and clears both listeners.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoUtil
import com.ixrenix.apaas.widget.view.shortvideo.QuaroraShortVideoService
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import java.io.File

class ShortVideoPlayActivity : AppCompatActivity() {

    private lateinit var videoPlayer: ShortVideoPlayer
    private var videoUri: String? = null

    private lateinit var dismissBtn: ImageView
    private lateinit var clearBtn: ImageView
    private lateinit var confirmBtn: ImageView

    /**
     * originValue is what the caller passed to start; currentValue is what is actually played,
     * confirmed or deleted.
     */
    private var originValue: ShortVideoValue? = null
    private var currentValue: ShortVideoValue? = null

    /**
     * When true, the clear button is hidden so the video cannot be deleted from this screen.
     */
    private var isReadOnly = false
    private var isVideo = false

    private var orientationUtils: OrientationUtils? = null

    private var locationValue: LocationValue? = null

    /**
     * Index handed to onDelete so the caller knows which item to remove; it stays 0 when the
     * intent has no "position" extra.
     */
    private var position = 0

    companion object {

        private const val VIDEO_URI = "filePath"
        private const val IS_VIDEO = "isVideo"
        private const val IS_READONLY = "isReadOnly"
        private const val LOCATION_VALUE = "locationValue"

        /**
         * The value travels under the VIDEO_URI key and is read back with getSerializableExtra, so
         * ShortVideoValue must be Serializable.
         */
        fun start(
            activity: Activity,
            videoValue: ShortVideoValue,
            locationValue: LocationValue?,
            isVideo: Boolean
        ) {
            val intent = Intent(activity, ShortVideoPlayActivity::class.java)
            intent.putExtra(VIDEO_URI, videoValue)
            intent.putExtra(IS_VIDEO, isVideo)
            intent.putExtra(LOCATION_VALUE, locationValue)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar before the layout is inflated, so the preview starts full screen.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        supportActionBar?.hide()
        setContentView(R.layout.activity_short_video_preview)

        videoPlayer = findViewById(R.id.short_video_player)
        dismissBtn = findViewById(R.id.dismiss_btn_player)
        clearBtn = findViewById(R.id.clear_btn_player)
        confirmBtn = findViewById(R.id.confirm_btn_player)

        dismissBtn.setImageBitmap(IconDataManager.getInternalIcon(this, "dismiss", Color.WHITE, 30))
        clearBtn.setImageBitmap(IconDataManager.getInternalIcon(this, "trash", Color.WHITE, 30))
        confirmBtn.setImageBitmap(IconDataManager.getInternalIcon(this, "check-circle-f", Color.parseColor("#48C13C"), 75))

        // as? gives null when the extra is absent or of another type, instead of throwing.
        originValue = intent.getSerializableExtra(VIDEO_URI) as? ShortVideoValue

        isVideo = intent.getBooleanExtra(IS_VIDEO, false)
        isReadOnly = intent.getBooleanExtra(IS_READONLY, false)

        if (isReadOnly) {
            clearBtn.visibility = View.GONE
        }

        if (!isVideo) {
            confirmBtn.visibility = View.GONE
            // For a video that was not just recorded, an explicit "shortVideoParam" extra wins;
            // the next step falls back to originValue when it is absent.
            currentValue = intent.getSerializableExtra("shortVideoParam") as? ShortVideoValue
        } else {
            confirmBtn.visibility = View.VISIBLE
        }

        currentValue = currentValue ?: originValue

        position = intent.getIntExtra("position", position)

        locationValue = intent.getSerializableExtra(LOCATION_VALUE) as? LocationValue

        setClickListener()

        configVideoPlayer()
        showVideo()
    }

    private fun configVideoPlayer() {
        // A non-blank localPath always wins; otherwise a fileName is joined to the video folder,
        // so fileName "a.mp4" becomes VIDEOPATH + "/a.mp4". With both blank, localPath is used as
        // it is, and it must be non-null by the videoUri!! below.
        videoUri = if (currentValue?.localPath.isNullOrBlank()) {
            if (!currentValue?.fileName.isNullOrEmpty()) {
                PathConstant.VIDEOPATH + "/" + currentValue?.fileName
            } else {
                currentValue?.localPath
            }
        } else {
            currentValue?.localPath
        }

        videoPlayer.setUp(videoUri, true, "")

        val coverBitmap = ShortVideoUtil.getVideoFirstFrameBitmap(videoUri!!)

        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageBitmap(coverBitmap)
        // This bitmap is the cover shown before playback; ShortVideoPlayer hides it only once a
        // surface can draw frames.
        videoPlayer.thumbImageView = imageView

        // remove title
        videoPlayer.titleTextView.visibility = View.GONE
        // remove back
        videoPlayer.backButton.visibility = View.GONE

        // config full screen button
        orientationUtils = OrientationUtils(this, videoPlayer)

        // set full screen
        videoPlayer.fullscreenButton.setOnSafeClickListener {
            // Toggles the screen orientation to switch between portrait and landscape playback.
            orientationUtils?.resolveByClick()
        }

        // disable touch
        videoPlayer.setIsTouchWiget(false)

        // Controls are dismissed almost at once, since ShortVideoPlayer shows no seek or progress
        // UI anyway.
        videoPlayer.setDismissControlTime(1)
    }

    private fun showVideo() {
        // Gestures are off, so a tap anywhere on the player is the way to start playback.
        videoPlayer.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                videoPlayer.startPlayLogic()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        videoPlayer.onVideoResume()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer.onVideoPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared GSYVideoManager player, so no audio keeps playing after this screen
        // is gone.
        GSYVideoManager.releaseAllVideos()
        if (orientationUtils != null) {
            orientationUtils!!.releaseListener()
        }
        // The listeners are static, so clearing them keeps the service from holding the caller
        // past this screen and from calling it again.
        QuaroraShortVideoService.onShortVideoListener = null
        QuaroraShortVideoService.onShortVideoEditListener = null
    }

    /**
     * 重写返回事件
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled here rather than by super, so a fresh recording is deleted before the
        // screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isVideo) {
                checkFileExistAndDelete()
            }
            finish()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun setClickListener() {
        dismissBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {

                if (isVideo) {
                    checkFileExistAndDelete()
                }

                finish()
            }
        })
        clearBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {

                // When no edit listener is set, the file is deleted here instead, so clearing
                // still removes the clip.
                QuaroraShortVideoService.onShortVideoEditListener?.onDelete(position) ?: run {
                    checkFileExistAndDelete()
                }
                finish()
            }
        })
        confirmBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {

                // Without a listener, confirm just closes. A null currentValue returns without
                // finishing, and a missing location is replaced by LocationValue(null), so the
                // listener always gets two non-null arguments.
                if (QuaroraShortVideoService.onShortVideoListener != null) {
                    if (currentValue == null) {
                        return
                    }

                    if (locationValue == null) {
                        locationValue = LocationValue(null)
                    }

                    QuaroraShortVideoService.onShortVideoListener
                        ?.onShortVideo(currentValue!!, locationValue!!)

                }
                finish()
            }
        })
    }

    /**
     * Deletes by fileName inside the video folder, ignoring localPath, so a video that only has a
     * localPath is left in place.
     */
    private fun checkFileExistAndDelete() {
        // 检查临时文件是否存在并删除
        val videoPath = currentValue
        if (videoPath != null) {
            val fileName = videoPath.fileName
            val file = File(PathConstant.VIDEOPATH + "/" + fileName)
            if (file.exists()) {
                file.delete()
            }
        }
    }
}
