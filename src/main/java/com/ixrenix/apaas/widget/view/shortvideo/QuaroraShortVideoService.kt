/*
 * Starts the short-video recording and playback screens and stores each caller's listener in a
 * property of this singleton object. Recording first requests camera, storage and audio
 * permissions through PermissionRequestUtil. Only if they are granted does it start
 * ShortVideoActivity with the file name, directory and maximum duration as extras; otherwise it
 * shows a toast. Playback asks for no permission and passes the video value, read-only flag and
 * position straight through. Each call replaces the listener stored by the previous call, so only
 * the latest caller's listener is kept.
 */
package com.ixrenix.apaas.widget.view.shortvideo

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import com.ixrenix.apaas.widget.view.shortvideo.view.ShortVideoActivity
import com.ixrenix.apaas.widget.view.shortvideo.view.ShortVideoPlayActivity
import java.io.Serializable

/**
 *
 * @描述 短视频拍摄服务
 *
 */
object QuaroraShortVideoService {

    /**
     * Holds the listener from the most recent video() call; it is set before the permission result
     * is known.
     */
    var onShortVideoListener: OnShortVideoListener? = null
    /**
     * Holds the listener from the most recent play() call; nothing in this object clears it.
     */
    var onShortVideoEditListener: OnShortVideoDeleteListener? = null

    /**
     * 拍摄视频
     * @param context 上下文
     * @param fileName 录制文件名称（用于保存录制的视频）
     * @param fileDir 录制文件目录（ 本地录制视频存放目录）
     * @param maxDuration 录制最大时长
     */
    fun video(
        context: Context, fileName: String?, fileDir: String?, maxDuration: Int,
        onShortVideoListener: OnShortVideoListener
    ) {
        this.onShortVideoListener = onShortVideoListener
        // The cast throws if the context is not an Activity, such as an application context.
        checkPermission(context as Activity) { hasPermission ->
            if (hasPermission) {
                val intent = Intent(context, ShortVideoActivity::class.java)
                intent.putExtra("fileName", fileName)
                intent.putExtra("fileDir", fileDir)
                intent.putExtra("maxDuration", maxDuration)
                context.startActivity(intent)
            } else {
                // On denial the listener on QuaroraPhotoService is cleared, while
                // onShortVideoListener keeps the one set above.
                QuaroraPhotoService.onVideoCaptureListener = null
                val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
                toast.setText(context.getString(R.string.camera_permission_not_granted))
                toast.show()
            }
        }
    }

    /**
     * 播放视频
     *
     * @param context 上下文
     */
    fun play(
        context: Context,
        videoValue: ShortVideoValue?,
        position: Int,
        isReadOnly: Boolean,
        onShortVideoEditListener: OnShortVideoDeleteListener
    ) {
        this.onShortVideoEditListener = onShortVideoEditListener
        val intent = Intent(context, ShortVideoPlayActivity::class.java)
        // The cast selects the Serializable overload of putExtra; a null value is passed on as
        // null.
        intent.putExtra("shortVideoParam", videoValue as Serializable?)
        intent.putExtra("isReadOnly", isReadOnly)
        intent.putExtra("position", position)
        context.startActivity(intent)
    }

    private fun checkPermission(activity: Activity,
                                callback: (hasPermission: Boolean) -> Unit) {
        // A new request code links this permission request to the handler registered under it.
        val requestCode = PermissionRequestUtil.getRequestCode()
        val permission = arrayListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
        PermissionRequestUtil.addRequestPermission(requestCode, permission) { ok, _ ->
            try {
                // An exception thrown by the callback, for example by startActivity, is printed
                // and goes no further.
                callback(ok)
            } catch (ex:Exception) {
                ex.printStackTrace()
            }
            true
        }.ensurePermissionGranted(requestCode, activity)
    }
}
