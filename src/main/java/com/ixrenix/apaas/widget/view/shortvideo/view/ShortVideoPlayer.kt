/*
 * A StandardGSYVideoPlayer subclass with its own layout, reducing the stock controls to a start
 * button and a cover image. Each state change is routed to hiddenAllWidget, showStartButtonVisible
 * or showThumbImageView. Idle and completed show both the button and the cover, error shows the
 * button only, and preparing, playing, paused and buffering hide everything. setViewShowState
 * refuses to hide the cover; instead, the surface callbacks set it INVISIBLE directly once video
 * can draw, so it never flashes away early. The Wi-Fi prompt and the gesture dialogs are
 * overridden with empty bodies, so none of them appears.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.ImageView
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager

class ShortVideoPlayer: StandardGSYVideoPlayer {
    constructor(context: Context, isFullFlag: Boolean) : super(context, isFullFlag)
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.layout_shortvideo_custom_player
    }

    /**
     * 播放按钮资源处理
     */
    override fun updateStartImage() {
        // While playing, the button is removed; in every other state it shows a white play icon.
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            if (mCurrentState == com.shuyu.gsyvideoplayer.GSYVideoView.CURRENT_STATE_PLAYING) {
                imageView.visibility = View.GONE
            } else {
                imageView.setImageBitmap(IconDataManager.getInternalIcon(context, "play-f", Color.WHITE, 20))
            }
        }
    }

    override fun onClick(v: View) {
        // Only the start button reacts, and only when not already playing, so a tap can start
        // playback but never pause it.
        if (v.id == com.shuyu.gsyvideoplayer.R.id.start && mCurrentState != com.shuyu.gsyvideoplayer.GSYVideoView.CURRENT_STATE_PLAYING) {
            startButtonLogic()
            hideAllWidget()
        }
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        // A surface update means a frame has been drawn, so the cover can go without leaving a
        // blank gap.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
            mThumbImageViewLayout.visibility = View.INVISIBLE
        }
    }

    override fun setViewShowState(view: View, visibility: Int) {
        // This swallows the GONE that hiddenAllWidget sends for the cover, leaving the surface
        // callbacks as the only place that hides it.
        if (view === mThumbImageViewLayout && visibility != View.VISIBLE) {
            return
        }
        super.setViewShowState(view, visibility)
    }

    override fun onSurfaceAvailable(surface: Surface?) {
        super.onSurfaceAvailable(surface)
        // With TEXTURE rendering, the cover waits for onSurfaceUpdated; other render types hide it
        // as soon as the surface exists.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
                mThumbImageViewLayout.visibility = View.INVISIBLE
            }
        }
    }

    override fun showWifiDialog() {

    }

    override fun showProgressDialog(
        deltaX: Float,
        seekTime: String?,
        seekTimePosition: Int,
        totalTime: String?,
        totalTimeDuration: Int
    ) {

    }

    override fun dismissProgressDialog() {

    }

    override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {

    }

    override fun dismissVolumeDialog() {

    }

    override fun showBrightnessDialog(percent: Float) {

    }

    override fun dismissBrightnessDialog() {

    }

    override fun onClickUiToggle(e: MotionEvent?) {
        // A tap never brings controls back; it only keeps them hidden.
        hiddenAllWidget()
    }

    override fun hideAllWidget() {
        hiddenAllWidget()
    }

    /**
     * 未开始播放时的UI
     */
    override fun changeUiToNormal() {
        showStartButtonVisible()
        showThumbImageView()
    }

    /**
     * 缓冲时的UI
     */
    override fun changeUiToPreparingShow() {
        hiddenAllWidget()
    }

    /**
     * 开始播放时的UI
     */
    override fun changeUiToPlayingShow() {
        hiddenAllWidget()
    }

    /**
     * 暂停时的UI
     */
    override fun changeUiToPauseShow() {
        hiddenAllWidget()
    }

    /**
     * 播放错误时的UI
     */
    override fun changeUiToError() {
        showStartButtonVisible()
    }

    /**
     * 播放结束时的UI
     */
    override fun changeUiToCompleteShow() {
        showStartButtonVisible()
        showThumbImageView()
    }

    /**
     * 缓冲中的UI
     */
    override fun changeUiToPlayingBufferingShow() {
        hiddenAllWidget()
    }

    /**
     * Hides every stock overlay, including the lock button and bottom progress bar; the cover is
     * skipped by setViewShowState.
     */
    private fun hiddenAllWidget() {
        setViewShowState(mTopContainer, View.GONE)
        setViewShowState(mBottomContainer, View.GONE)
        setViewShowState(mStartButton, View.GONE)
        setViewShowState(mLoadingProgressBar, View.GONE)
        setViewShowState(mThumbImageViewLayout, View.GONE)
        setViewShowState(mBottomProgressBar, View.GONE)
        setViewShowState(mLockScreen, View.GONE)
    }

    private fun showStartButtonVisible() {
        setViewShowState(mStartButton, View.VISIBLE)
    }

    private fun showThumbImageView() {
        setViewShowState(mThumbImageViewLayout, View.VISIBLE)
    }
}
