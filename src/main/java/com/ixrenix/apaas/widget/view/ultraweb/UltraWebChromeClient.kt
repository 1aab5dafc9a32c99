/*
 * Gives the X5 WebView its chrome behavior. JavaScript alerts and geolocation prompts become modal
 * dialogs built on the main thread. File chooser requests open the photo library's video recorder
 * or camera. Fullscreen video is shown by attaching the page's view to the activity's decor view.
 * showCustomView sets customView and customViewCallback, and hideCustomView clears the view and
 * notifies the callback, so a hide only acts after a successful show. Window, orientation and
 * status bar changes take effect only when context is an Activity.
 */
package com.ixrenix.apaas.widget.view.ultraweb

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.camera.OnVideoCaptureListener
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UltraWebChromeClient(private var context: Context) : WebChromeClient() {
    /**
     * Non-null only while a fullscreen view is attached; it both rejects a second show and makes
     * hide do nothing when nothing is shown.
     */
    private var customView: View? = null
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null


    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // The dialog is posted to the main thread while true is returned at once, so the engine
        // waits until the JsResult is confirmed or cancelled from the dialog.
        GlobalScope.launch(Dispatchers.Main) {

            MaterialDialog.Builder(context).apply {
                canceledOnTouchOutside(false)
                content(message ?: "")
                positiveText("确定")
                // A back-press cancel still resolves the JsResult, by cancelling it.
                cancelListener { result?.cancel() }
            }.onPositive { dialog, which ->
                result?.confirm()
            }.build().show()
        }
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissionsCallback?
    ) {
        // The page gets the location only once the user agrees; the answer is not retained
        GlobalScope.launch(Dispatchers.Main) {
            MaterialDialog.Builder(context).apply {
                canceledOnTouchOutside(false)
                // With touch-outside and back dismissal both disabled, only the two buttons close
                // the dialog, so the callback is answered once, with allow true or false.
                cancelable(false)
                content("${origin ?: ""} 请求获取您的位置信息")
                positiveText("确定")
                negativeText("取消")
            }.onPositive { _, _ ->
                callback?.invoke(origin, true, false)
            }.onNegative { _, _ ->
                callback?.invoke(origin, false, false)
            }.build().show()
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }


    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        val fileTypes = fileChooserParams?.acceptTypes
        var mimeType = "*/*"
        if (fileTypes != null && fileTypes.isNotEmpty() && !TextUtils.isEmpty(fileTypes[0])) {
            mimeType = fileTypes[0]
        }
        if (mimeType.contains("video")) {
            //video
            if (filePathCallback != null) {
                QuaroraPhotoService.run {
                    video(context, object : OnVideoCaptureListener {
                        override fun onCaptured(uri: Uri) {
                            // The page receives exactly one value per request, either the captured
                            // uri or null on cancel.
                            filePathCallback.onReceiveValue(arrayOf(uri))
                        }

                        override fun onCancel() {
                            filePathCallback.onReceiveValue(null)
                        }
                    })

                }
            }

        } else {
            //image
            if (filePathCallback != null) {
                //拍照
                QuaroraPhotoService.run {
                    // A random UUID name gives each capture its own .jpg file under IMAGEPATH.
                    val splitStr = UUID.randomUUID().toString() + ".jpg"
                    val path = PathConstant.IMAGEPATH
                    camera(context, splitStr, path, object : OnCameraListener {
                        override fun onCamera(originImg: ImageUri) {
                            Log.d("ultrawebview", originImg.localPath)
                            // The photo is compressed before being returned, and its result path
                            // is turned into a file URI, e.g. "/a/b.jpg" becomes "file:/a/b.jpg".
                            HandlePhotoService.handlePhoto(
                                originImg,
                                context,
                                "",
                                PhotoQuality.Compress_3,
                                false
                            ) {
                                filePathCallback.onReceiveValue(arrayOf(Uri.parse("file:${it.localPath}")))
                            }
                        }

                        override fun onCancel() {
                            super.onCancel()
                            filePathCallback.onReceiveValue(null)
                        }
                    })
                }
            }

        }
        // Claims the request in every case; when filePathCallback is null nothing is launched and
        // no value is delivered.
        return true
    }

    /**
     * Both overloads lead to showCustomView; the requested orientation is ignored and landscape is
     * forced there.
     */
    override fun onShowCustomView(view: View?, requestedOrientation: Int, callback: IX5WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(view, requestedOrientation, callback)
        if (view != null) {
            showCustomView(view, callback)
        }
    }

    override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        if (view != null) {
            showCustomView(view, callback)
        }
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        hideCustomView()

    }

    private fun setStatusBarVisibility(visible: Boolean) {
        val window = (context as? Activity)?.window
        // The FLAG_FULLSCREEN mask means only that flag changes: it is set when hiding the status
        // bar and cleared when showing it, while the navigation-hiding UI flag is applied in both
        // cases.
        val newFlag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window?.setFlags(
            newFlag,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    private fun showCustomView(
        view: View,
        callback: IX5WebChromeClient.CustomViewCallback?
    ) {
        val activity = context as? Activity
        // if a view already exists then immediately terminate the new one
        val window = activity?.window
        // A view that already has a parent cannot be added to another ViewGroup, so such a
        // request, or one made while a view is already shown, is refused by ending it at once
        // through its callback.
        if (customView != null || view.parent != null) {
            callback?.onCustomViewHidden()
            return
        }
        // hide stats bar
        setStatusBarVisibility(false)
        (window?.decorView as? FrameLayout)?.addView(
            view
        )
        // Stored only after the view has been attached, so hideCustomView removes exactly what was
        // added.
        customView = view
        customViewCallback = callback
        activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * 隐藏视频全屏
     */
    private fun hideCustomView() {
        val activity = context as? Activity
        val window = activity?.window
        if (customView == null) {
            return
        }
        // Orientation is forced back to portrait rather than restored to what it was before the
        // show.
        setStatusBarVisibility(true)
        activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        (window?.decorView as? FrameLayout)?.removeView(customView)
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
        (activity as? AppCompatActivity)?.supportActionBar?.show()
        // Cleared before the callback runs, so a new show started from the callback is not
        // refused.
        customView = null
        customViewCallback?.onCustomViewHidden()
    }

}
