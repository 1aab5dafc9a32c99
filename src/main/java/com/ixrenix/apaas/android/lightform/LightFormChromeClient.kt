/*
 * Connects an X5 WebView page in LightFormActivity to native UI. JavaScript alerts and geolocation
 * prompts become MaterialDialog dialogs. File-chooser requests are sent to the photo library's
 * video, camera or album flows. Fullscreen custom views are attached to the activity's decor view.
 * onShowFileChooser stores the page's callback in valueCallBack, and the chosen flow's listener
 * later answers it with file Uris or null. showCustomView and hideCustomView share customView and
 * customViewCallback, so a hide undoes only a show that was accepted.
 */
package com.ixrenix.apaas.android.lightform

import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.album.OnAlbumListener
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.camera.OnVideoCaptureListener
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LightFormChromeClient(private val activity: LightFormActivity) : WebChromeClient() {

    /**
     * The fullscreen view now attached to the decor view, or null. While it is non-null,
     * showCustomView refuses any further view.
     */
    private var customView: View? = null
    /**
     * Kept so hideCustomView can tell X5 that the accepted view has been removed.
     */
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

    /**
     * The page's pending callback from onShowFileChooser. Every answer path except the picture
     * sheet's dismiss sets it back to null after delivering, so a later listener call finds
     * nothing to answer.
     */
    var valueCallBack: ValueCallback<Array<Uri>>? = null

    /**
     * Returning true means the page waits until the user taps OK or presses Back and result is answered. Touching
     * outside the dialog does not close it.
     */
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // Dispatchers.Main queues the dialog, so this method returns true before the dialog
        // appears. The page waits on result, not on this call.
        GlobalScope.launch(Dispatchers.Main) {
            MaterialDialog.Builder(activity)
                .canceledOnTouchOutside(false)
                .content(message ?: "")
                .positiveText("确定")
                .onPositive { _, _ -> result?.confirm() }
                .cancelListener { result?.cancel() }
                .build()
                .show()
        }
        return true
    }

    // Geolocation is granted to an origin once the user agrees, without retaining the decision
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissionsCallback?
    ) {
        // Back and outside touches cannot close this dialog, so callback is answered only through
        // one of its two buttons.
        GlobalScope.launch(Dispatchers.Main) {
            MaterialDialog.Builder(activity)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .content("${origin ?: ""} 请求获取您的位置信息")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { _, _ -> callback?.invoke(origin, true, false) }
                .onNegative { _, _ -> callback?.invoke(origin, false, false) }
                .build()
                .show()
        }
        // This runs while the dialog is still queued, because the launched block has not executed
        // yet.
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun openFileChooser(uploadFile: ValueCallback<Uri>?, acceptType: String?, captureType: String?) {
        super.openFileChooser(uploadFile, acceptType, captureType)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        this.valueCallBack = filePathCallback
        val acceptType = if (fileChooserParams?.acceptTypes.isNullOrEmpty() ||
            TextUtils.isEmpty(fileChooserParams?.acceptTypes?.get(0))) "*/*"
        else fileChooserParams?.acceptTypes?.get(0) ?: "*/*"
        // Video takes priority over capture. Otherwise isCaptureEnabled true opens the camera
        // directly and false shows the camera/album sheet. A null fileChooserParams also shows the
        // sheet.
        when {
            acceptType.contains("video") -> showVideo()
            fileChooserParams != null -> {
                when (fileChooserParams.isCaptureEnabled) {
                    true -> {
                        takeFromCamera()
                    }
                    else -> {
                        showPicture()
                    }
                }
            }
            else -> {
                showPicture()
            }
        }
        // Returning true keeps the chooser here, so one of the flows below must answer
        // valueCallBack.
        return true
    }

    override fun onShowCustomView(
        view: View?,
        requestedOrientation: Int,
        callback: IX5WebChromeClient.CustomViewCallback?
    ) {
        super.onShowCustomView(view, requestedOrientation, callback)
        // A null view is ignored after super, leaving customView untouched.
        view?.let { showCustomView(it, callback) }
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        hideCustomView()
    }

    private fun showVideo(){
        QuaroraPhotoService.video(activity, object : OnVideoCaptureListener {
            override fun onCaptured(uri: Uri) {
                // The captured video goes back to the page as a single-element array.
                valueCallBack?.onReceiveValue(arrayOf(uri))
                valueCallBack = null
            }

            override fun onCancel() {
                valueCallBack?.onReceiveValue(null)
                valueCallBack = null
            }

        })
    }

    private fun showPicture() {
        LightFormDialog(activity).apply {
            delegate = object : LightFormDialogDelegate {
                override fun onDismiss(fromUser: Boolean) {
                    // fromUser is true only after a camera or album tap, and that flow answers the
                    // callback itself. Any other dismissal answers null so the page is not left
                    // waiting.
                    if (!fromUser) {
                        valueCallBack?.onReceiveValue(null)
                    }
                }
                override fun onClickCamera() {
                    takeFromCamera()
                }
                override fun onClickAlbum() {
                    takeFromAlbum()
                }
            }
            show()
        }
    }

    private fun takeFromCamera() {
        // A random UUID name keeps each capture from overwriting an earlier file in
        // PathConstant.IMAGEPATH.
        val originName = UUID.randomUUID().toString() + ".jpg"
        QuaroraPhotoService.camera(activity, originName, PathConstant.IMAGEPATH,
            object : OnCameraListener {
                override fun onCamera(originImg: ImageUri) {
                    Log.d("LightFormActivity", originImg.localPath)
                        // The page receives the image that HandlePhotoService hands back, not
                        // originImg, as a file: Uri built from its localPath.
                        HandlePhotoService.handlePhoto(originImg, activity, "",
                            PhotoQuality.Compress_3,
                            QuaroraPhotoService.autoBackupPic()){
                            val uri = arrayOf(Uri.parse("file:${it.localPath}"))
                            valueCallBack?.onReceiveValue(uri)
                            valueCallBack = null
                        }
                }
                override fun onCancel() {
                    valueCallBack?.onReceiveValue(null)
                    valueCallBack = null
                }
        })
    }

    private fun takeFromAlbum() {
        QuaroraPhotoService.album(activity, getMLTexts(), null,  false, 9,
            object : OnAlbumListener {
                override fun onAlbum(imageUris: List<ImageUri>?) {
                    // A null or empty selection answers null, the same as a cancel.
                    if (imageUris == null || imageUris.size == 0) {
                        valueCallBack?.onReceiveValue(null)
                        valueCallBack = null
                        return
                    } else {
                        // Each ImageUri maps to file:<localPath> in selection order, so picking
                        // two images yields a two-element array.
                        var result = ArrayList<Uri>()
                        for (index in imageUris.indices) {
                            val imageUri = imageUris[index]
                            val uri = Uri.parse("file:${imageUri.localPath}")
                            result.add(uri)
                        }
                        val values = if (result.isEmpty()) null else result.toTypedArray()
                        valueCallBack?.onReceiveValue(values)
                        valueCallBack = null
                    }
                }

                override fun onAlbumCancel() {
                    valueCallBack?.onReceiveValue(null)
                    valueCallBack = null
                }
            })
    }

    /**
     * Each text goes through translate(), and the \\(var) markers stay inside the strings. The
     * trailing numbers give each entry's 1-based position in the returned array, which is handed
     * as is to QuaroraPhotoService.album.
     */
    private fun getMLTexts(): Array<String> {
        return arrayOf(
            "相册目录".translate(),//1
            "未能获取读取相册权限".translate(),//2
            "最多能选择\\(var)张图片".translate(),//3
            "完成".translate(),//4
            "完成(\\(var))".translate(),//5
            "选择照片".translate(),//6
            "已选择\\(var) / \\(var)".translate(),//7
            "你最多只能同时选择\\(var)张照片".translate()//8
        )
    }

    /**
     * setFlags(flags, mask) changes only FLAG_FULLSCREEN here. Passing 0 clears it to show the
     * status bar, and passing the flag sets it to hide the bar.
     */
    private fun setStatusBarVisibility(visible: Boolean) {
        val window = activity.window
        if (visible) {
            window?.setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    private fun showCustomView(
        view: View,
        callback: IX5WebChromeClient.CustomViewCallback?
    ) {
        val window = activity.window
        // A second custom view while one is shown, or a view that already has a parent, is refused
        // by telling its callback it was hidden, and the current state stays as it is.
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        if (view.parent != null) {
            callback?.onCustomViewHidden()
            return
        }
        // The status bar is hidden and the view is sized to the full screen width and to the
        // screen height minus 20dp. The activity is then forced to landscape.
        setStatusBarVisibility(false)
        (window?.decorView as? FrameLayout)?.addView(view, FrameLayout.LayoutParams(DisplayUtil.screenWidth(),
            DisplayUtil.screenHeight() - DisplayUtil.dp2px(20f)))
        // These are stored only after the view is attached, so hideCustomView can remove it and
        // notify this callback.
        customView = view
        customViewCallback = callback
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    private fun hideCustomView() {
        val window = activity.window
        // Portrait is restored even when no custom view is showing, because this runs before the
        // null check returns.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        customView ?: return
        setStatusBarVisibility(true)
        (window?.decorView as FrameLayout).removeView(customView)
        customView = null
        // X5 is told the view is gone only after it has been removed and customView has been
        // cleared.
        customViewCallback?.onCustomViewHidden()
    }
}
