/*
 * Singleton entry point for starting camera, video, album and image-viewer activities and handing
 * their results back through listener fields. Each launcher stores the caller's listener in a
 * field of this object before starting the activity. Only one listener of each kind is held at a
 * time, and a later call replaces it. The camera and video launchers go through checkPermission,
 * which requests camera and write-storage permission and, on denial, clears the stored listener
 * and shows a toast. The remaining helpers compress and rotate a photo file, or read "1"/"0" flags
 * from the "default" preferences via SPUtils.
 */
package com.ixrenix.apaas.photolib

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.Toast

import com.ixrenix.apaas.photolib.album.AlbumIndexActivity
import com.ixrenix.apaas.photolib.album.OnAlbumListener
import com.ixrenix.apaas.photolib.camera.OnCameraConsecutiveListener
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.camera.OnVideoCaptureListener
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity
import com.ixrenix.apaas.photolib.camerax.CameraActivity
import com.ixrenix.apaas.photolib.camerax.CameraXWaterMarkOption
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.core.ImageUriParams
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.widget.R

@Suppress("UNUSED")
object QuaroraPhotoService {

    /**
     * Preference key read by autoBackupPic; only a stored value of exactly "1" counts as enabled.
     */
    const val ENABLE_AUTO_SAVE_PIC = "enable_auto_save_pic"
    @JvmField
    var onCameraListener: OnCameraListener? = null//系统相机监听
    @JvmField
    var onAlbumListener: OnAlbumListener? = null//相册控制监听
    @JvmField
    var onVideoCaptureListener: OnVideoCaptureListener? = null//录制视频监听
    var onCameraConsecutiveListener: OnCameraConsecutiveListener? = null//手机CameraX连续拍照监听
    @JvmField
    var onPhotoEditListener: OnPhotoEditListener? = null//网络图片查看页监听
    /**
     * [context] 上下文
     * [filename] 照片名称
     * [filedir] 要保存到的文件夹名称
     * [onCameraListener] 监听图片
     */
    @JvmStatic
    fun camera(
        context: Context,
        filename: String?,
        filedir: String?,
        onCameraListener: OnCameraListener?,
    ) {
        // The listener is set before the permission request and reset to null on denial, so a
        // refused request leaves no listener behind.
        this.onCameraListener = onCameraListener
        // Precondition: context must be an Activity, otherwise the cast throws ClassCastException
        // before any permission request is made.
        checkPermission(context as Activity) {
            if (it) {
                // The "enable_appcamera" preference picks the screen: "1" opens CameraActivity,
                // and anything else, including the default "0", opens SystemCameraViewActivity.
                val intent =
                    if (getAppCameraValue(context)) Intent(context, CameraActivity::class.java)
                    else Intent(context, SystemCameraViewActivity::class.java)
                intent.putExtra("filename", filename)
                intent.putExtra("filedir", filedir)
                context.startActivity(intent)
            } else {
                this.onCameraListener = null
                //permission denied, boo!
                val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
                toast.setText(context.getString(R.string.camera_permission_not_granted))
                toast.show()

            }
        }
    }

    @JvmStatic
    fun camera(
        context: Context,
        filedir: String?,
        waterMarkOption: CameraXWaterMarkOption?,
        imageUriList: ArrayList<ImageUri>?,
        maxPhotoCount: Int,
        onCameraConsecutiveListener: OnCameraConsecutiveListener?
    ) {
        // Consecutive capture always opens CameraActivity regardless of the enable_appcamera
        // preference. It passes mode 1 together with the photo limit, the existing images and the
        // watermark option.
        this.onCameraConsecutiveListener = onCameraConsecutiveListener
        checkPermission(context as Activity) {
            if (it) {
                val intent = Intent(context, CameraActivity::class.java)
                intent.putExtra("filedir", filedir)
                intent.putExtra("maxPhotoCount", maxPhotoCount)
                intent.putExtra("imageUriList", imageUriList)
                intent.putExtra("watermark", waterMarkOption)
                intent.putExtra("mode", 1)
                context.startActivity(intent)
            } else {
                this.onCameraConsecutiveListener = null
                val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
                toast.setText(context.getString(R.string.camera_permission_not_granted))
                toast.show()
            }
        }
    }

    fun video(context: Context, listener: OnVideoCaptureListener?) {
        this.onVideoCaptureListener = listener
        checkPermission(context as Activity) {
            if (it) {
                val intent = Intent(context, SystemCameraViewActivity::class.java)
                intent.putExtra("type", SystemCameraViewActivity.TYPE_VIDEO)
                context.startActivity(intent)
            } else {
                this.onVideoCaptureListener = null
                //permission denied, boo!
                val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
                toast.setText(context.getString(R.string.camera_permission_not_granted))
                toast.show()

            }
        }
    }

    /**
     *  压缩处理
     *  [sourcePath] 相片路径
     *  [thumPath] 压缩后存放路径
     */
    @JvmStatic
    fun compress(sourcePath: String, thumPath: String, size: Int) {
        // If decoding yields null, the method returns without writing anything to thumPath and
        // without reporting an error.
        var bitmap = PhotoUtils.decodeUriAsBitmap(sourcePath, size)
        if (bitmap != null) {
            val degree = PhotoUtils.readPictureDegree(sourcePath)//获取相片拍摄角度
            // Example: a stored degree of 90 produces a matrix rotated by 90 degrees, and the new
            // bitmap's width and height are swapped relative to the decoded one.
            if (degree != 0) {//旋转照片角度
                val m = Matrix()
                m.postRotate(degree.toFloat())
                bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.width, bitmap.height,
                    m, true
                )//产生新的Bitmap对象
            }
            // The rotated or unrotated bitmap is written to thumPath; sourcePath itself is not
            // modified here.
            PhotoUtils.saveBitmap2file(bitmap, thumPath)
        }
    }

    /**
     * 展示图片编辑页面
     * [context] 上下文，用于跳转页面
     * [imageUris] 图片
     * [readOnly] 是否为只读状态
     * [defaultPosition] 默认展示第几张
     */
    @JvmStatic
    fun show(
        context: Context,
        imageUris: List<ImageUri>?,
        readOnly: Boolean,
        defaultPosition: Int,
        onPhotoEditListener: OnPhotoEditListener?
    ) {
        // The viewer needs no camera permission, so this goes straight to startActivity. imageUris
        // may be null and is wrapped as given.
        this.onPhotoEditListener = onPhotoEditListener
        val intent = Intent(context, ImageViewPagerActivity::class.java)
        intent.putExtra("defaultPosition", defaultPosition)
        intent.putExtra("ReadOnly", readOnly)
        intent.putExtra("ImageUriParams", ImageUriParams(imageUris))
        context.startActivity(intent)
    }

    /**
     * 展示图片编辑页面
     * [context] 上下文，用于跳转页面
     * [imageUri] 图片
     * [readOnly] 是否为只读状态
     */
    @JvmStatic
    fun show(
        context: Context,
        imageUri: ImageUri,
        readOnly: Boolean,
        onPhotoEditListener: OnPhotoEditListener?
    ) {
        // Wraps the single image in a one-element list and opens it at position 0 through the list
        // overload.
        val list = ArrayList<ImageUri>()
        list.add(imageUri)
        show(context, list, readOnly, 0, onPhotoEditListener)
    }

    /**
     * 跳转到图库
     */
    @JvmStatic
    fun album(
        context: Context,
        mlTexts: Array<String>?,
        cameraEnable: Boolean,
        max: Int,
        onAlbum: OnAlbumListener?
    ) {
        // Both album overloads fill the same extras; this one omits "uris", so no images are
        // preselected.
        this.onAlbumListener = onAlbum
        val intent = Intent(context, AlbumIndexActivity::class.java)
        intent.putExtra("maxLimit", max)
        intent.putExtra("camera", cameraEnable)
        intent.putExtra("mlTexts", mlTexts)
        context.startActivity(intent)
    }

    @JvmStatic
    fun album(
        context: Context,
        mlTexts: Array<String>?,
        imageUris: java.util.ArrayList<ImageUri>?,
        cameraEnable: Boolean,
        max: Int,
        onAlbum: OnAlbumListener?
    ) {
        this.onAlbumListener = onAlbum
        val intent = Intent(context, AlbumIndexActivity::class.java)
        intent.putExtra("maxLimit", max)
        intent.putExtra("camera", cameraEnable)
        intent.putExtra("mlTexts", mlTexts)
        intent.putExtra("uris", imageUris)
        context.startActivity(intent)
    }

    /**
     * 检测是否有相机拍照权限
     */
    private fun checkPermission(activity: Activity, doAfterGetPermission: (Boolean) -> Unit) {
        // A fresh request code is taken on each call and registered with its own callback, so
        // concurrent requests do not share a callback.
        val requestCode = PermissionRequestUtil.getRequestCode()
        val permissions = ArrayList<String>().apply {//权限集合
            add(Manifest.permission.CAMERA)
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // Exceptions thrown by the caller's callback are caught and printed, so they do not reach
        // PermissionRequestUtil. The lambda returns true in every case.
        val permissionRequestAction = { granted: Boolean, _: Map<String, Int> ->
            try {
                doAfterGetPermission(granted)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        }
        //注册权限请求
        PermissionRequestUtil.addRequestPermission(
            requestCode,
            permissions,
            permissionRequestAction
        ).ensurePermissionGranted(requestCode, activity)
    }

    /**
     * 获取app内拍照是否启用
     * [context] 上下文
     */
    private fun getAppCameraValue(context: Context): Boolean {
        // Reads "enable_appcamera" from the "default" preference file with "0" as the default;
        // only the exact string "1" returns true.
        return "1" == SPUtils.getString(context, "default", "enable_appcamera", "0")
    }

    /**
     * Uses the application context from ApplicationContext instead of a caller-supplied one, so it
     * can be called without any Activity.
     */
    @JvmStatic
    fun autoBackupPic(): Boolean = "1" == SPUtils.getString(
        ApplicationContext.getContext(),
        "default",
        ENABLE_AUTO_SAVE_PIC,
        "0"
    )
}
