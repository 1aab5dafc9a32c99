/*
 * Starts camera, photo viewer and album screens, storing the caller's listener in this object
 * before each launch. The camera launchers also install an adapter on QuaroraPhotoService that
 * turns each ImageUri into an AIImageUri and forwards it to the stored listener. Before starting
 * either camera, they ask for camera and storage permission, open the camera only when both are
 * granted, and otherwise show a toast. compress decodes an image, turns it upright by its recorded
 * degree and saves the result. Each listener slot holds one value, so a later call replaces the
 * listener from an earlier one.
 */
package com.ixrenix.quarora.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.widget.Toast
import com.ixrenix.apaas.aiphotolib.R
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.camera.OnCameraConsecutiveListener
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.camera.SystemCameraViewActivity
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean
import com.ixrenix.apaas.photolib.camerax.CameraActivity
import com.ixrenix.apaas.photolib.camerax.CameraXWaterMarkOption
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.quarora.album.AIMigrateAlbumIndexActivity
import com.ixrenix.quarora.bean.AIImageUri
import com.ixrenix.quarora.bean.AIImageUriParams
import com.ixrenix.quarora.display.AIMigrateImageViewPagerActivity
import com.ixrenix.quarora.interfaces.OnAIAlbumListener
import com.ixrenix.quarora.interfaces.OnAICameraConsecutiveListener
import com.ixrenix.quarora.interfaces.OnAICameraListener
import com.ixrenix.quarora.interfaces.OnAIPhotoEditListener
import java.util.ArrayList

object AIQuaroraPhotoService {

    /**
     * These four slots hold the listener from the latest call of the matching launcher; nothing in
     * this object clears them.
     */
    var onPhotoEditListener: OnAIPhotoEditListener? = null
    var onCameraListener: OnAICameraListener? = null
    var onCameraConsecutiveListener: OnAICameraConsecutiveListener? = null
    var onAlbumListener: OnAIAlbumListener? = null

    /**
     *  自己内部相机 appcamera的是devicespecial.xml配置
     */
    fun camera(
        context: Context,
        filename: String?,
        filedir: String?,
        onCameraListener: OnAICameraListener?
    ) {
        // Stored before the permission request, so the listener stays registered even if
        // permission is then denied and no camera opens.
        this.onCameraListener = onCameraListener
        // the cameras report to the photo library's listener: hand their photo on to this one
        QuaroraPhotoService.onCameraListener = OnCameraListener { this.onCameraListener?.onCamera(aiImageUri(it)) }
        // The permission request needs an Activity, so any other Context makes this cast throw a
        // ClassCastException.
        val activity = context as Activity
        // Runs once the permission result arrives; success is true only when both requested
        // permissions were granted.
        checkPermission(activity, fun(success: Boolean) {
            if (success) {
                val intent: Intent
                // The in-app CameraX screen is used only when the stored preference reads exactly
                // "1"; otherwise the system camera screen opens.
                if (getAppCameraValue(context)){
                    intent = Intent(context, CameraActivity::class.java)
                }else{
                    intent = Intent(context, SystemCameraViewActivity::class.java)
                }
                intent.putExtra("filename", filename)
                intent.putExtra("filedir", filedir)
                context.startActivity(intent)
            } else {
                // On denial the user only sees this toast and the listener is never called.
                var toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
                toast.setText(context.getString(R.string.camera_permission_not_granted))
                toast.show()
            }
        })
    }

    /** filedir        图片目录
     * waterMarkOption  相机水印 可放调用方信息等
     * imageUriList  已经存在的图片path集合
     * maxPhotoCount   最大可添加数量  会根据图片数量进行限制
     * onCameraConsecutiveListener  返回连续拍照路径集合
     *
     **/
    fun camera(
        context: Context,
        filedir: String?,
        waterMarkOption: CameraXWaterMarkOption?,
        imageUriList: ArrayList<AIImageUri?>?,
        maxPhotoCount: Int,
        onCameraConsecutiveListener: OnAICameraConsecutiveListener?
    ) {
        this.onCameraConsecutiveListener = onCameraConsecutiveListener
        // Adapter for the continuous-shot camera: each photo and the final list are converted to
        // AIImageUri before reaching the stored listener.
        QuaroraPhotoService.onCameraConsecutiveListener = object : OnCameraConsecutiveListener {
            // With no listener stored, the Elvis operator makes this answer false to the camera.
            override fun onPhotoTaken(imageUri: ImageUri, waterMarkBean: WaterMarkBean): Boolean =
                this@AIQuaroraPhotoService.onCameraConsecutiveListener?.onPhotoTaken(aiImageUri(imageUri), waterMarkBean) ?: false

            override fun onCamera(imageUriList: List<ImageUri>) {
                this@AIQuaroraPhotoService.onCameraConsecutiveListener?.onCamera(imageUriList.map { aiImageUri(it) })
            }
        }
        val activity = context as Activity
        checkPermission(activity, fun(success: Boolean) {
            if (success) {
                // Continuous shooting always uses the CameraX screen and does not read the
                // app-camera preference.
                val intent = Intent(context, CameraActivity::class.java)
                intent.putExtra("filedir", filedir)
                intent.putExtra("maxPhotoCount", maxPhotoCount)
                // Photos that already exist are passed along so the camera can count them against
                // maxPhotoCount.
                intent.putExtra("imageUriList", imageUriList)
                intent.putExtra("watermark", waterMarkOption)
                intent.putExtra(
                    "mode",
                    1
                ) // type- 1-连拍 0-多拍
                context.startActivity(intent)
            } else {
                var toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
                toast.setText(context.getString(R.string.camera_permission_not_granted))
                toast.show()
            }
        })
    }

    @Deprecated(message = "")
    fun camera(
        context: Context,
        filedir: String?,
        compressSize: Int,
        watermark: String?,
        imageUriList: ArrayList<AIImageUri?>?,
        maxPhotoCount: Int,
        onCameraConsecutiveListener: OnAICameraConsecutiveListener?
    ) {
        var cameraXWaterMarkOption = CameraXWaterMarkOption()
        // Delegates to the watermark-option overload with a newly built default
        // CameraXWaterMarkOption.
        camera(
            context, filedir, cameraXWaterMarkOption,
            imageUriList, maxPhotoCount, onCameraConsecutiveListener
        )
    }

    //图片压缩
    fun compress(source: String?, thumName: String, thumDir: String, thumSize: Int) {
        // Decodes with thumSize as the size argument; if decoding yields null, nothing is written.
        val bitmap = PhotoUtils.decodeUriAsBitmap(source, thumSize) ?: return
        // Reads the rotation recorded for the source image; 0 means it is already upright.
        val angle = PhotoUtils.readPictureDegree(source)
        var bitmapNew: Bitmap?
        if (angle != 0) {
            val m = Matrix()
            val width = bitmap.width
            val height = bitmap.height
            m.setRotate(angle.toFloat()) // 旋转angle度
            // Rotating by 90 or 270 swaps the dimensions, so a 4000x3000 image becomes 3000x4000;
            // the true flag filters the pixels while transforming.
            bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true) // 从新生成图片
        } else {
            bitmapNew = bitmap
        }
        // The target path is built as directory, slash, name, so thumDir "/a/b" with thumName
        // "t.jpg" gives "/a/b/t.jpg".
        PhotoUtils.saveBitmap2file(bitmapNew, "$thumDir/$thumName")
    }

    // 图片查看与编辑
    fun show(
        context: Context,
        imageUris: MutableList<out ImageUri>?,
        readOnly: Boolean,
        defaultPosition: Int,
        showCrop: Boolean,
        onPhotoEditListener: OnAIPhotoEditListener?
    ) {
        this.onPhotoEditListener = onPhotoEditListener
        var intent = Intent(context, AIMigrateImageViewPagerActivity::class.java)
        intent.putExtra("defaultPosition", defaultPosition)
        intent.putExtra("ReadOnly", readOnly)
        // The list is wrapped so it can go into the intent as one extra, which means the items
        // must be Serializable.
        val imageUriParams =
            AIImageUriParams(imageUris) //图片数据  需要实现Serializable
        intent.putExtra("ImageUriParams", imageUriParams)
        context.startActivity(intent)
    }

    // 查看单张图片
    fun show(
        context: Context,
        imageUri: ImageUri,
        readOnly: Boolean,
        showCrop: Boolean,
        onPhotoEditListener: OnAIPhotoEditListener?
    ) {
        // The single image goes into a one-item list, so the viewer opens at position 0.
        var imageUris: MutableList<ImageUri> = java.util.ArrayList()
        imageUris.add(imageUri)
        show(context, imageUris, readOnly, 0, showCrop, onPhotoEditListener)
    }

    // 从相册选取图片
    fun album(
        context: Context,
        mlTexts: Array<String>?,
        cameraEnable: Boolean,
        max: Int,
        onAlbum: OnAIAlbumListener?
    ) {
        this.onAlbumListener = onAlbum
     var    intent = Intent(context, AIMigrateAlbumIndexActivity::class.java)
        // maxLimit caps how many pictures the album lets the user pick.
        intent.putExtra("maxLimit", max)
        intent.putExtra("camera", cameraEnable)
        intent.putExtra("mlTexts", mlTexts)

        context.startActivity(intent)
    }

    /**
     * Same as the overload above, but also passes already chosen images under the "uris" extra.
     */
    fun album(
        context: Context,
        mlTexts: Array<String>?,
        imageUris: ArrayList<ImageUri?>?,
        cameraEnable: Boolean,
        max: Int,
        onAlbum: OnAIAlbumListener?
    ) {
        this.onAlbumListener = onAlbum
        var intent = Intent(context, AIMigrateAlbumIndexActivity::class.java)
        intent.putExtra("maxLimit", max)
        intent.putExtra("camera", cameraEnable)
        intent.putExtra("mlTexts", mlTexts)
        intent.putExtra("uris", imageUris)

        context.startActivity(intent)
    }

    // 检测权限申请
    private fun checkPermission(activity: Activity, next: (res: Boolean) -> Unit) {
        // Each call takes a new request code, so this result callback is tied only to this
        // request.
        val requestId = PermissionRequestUtil.getRequestCode()
        val permissions = arrayListOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        PermissionRequestUtil.addRequestPermission(
            requestId,
            permissions
        ) { allGranted: Boolean, _: Map<String, Int> ->
            try {
                next(allGranted)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            true
        }.ensurePermissionGranted(requestId, activity)
    }

    /**
     * An existing AIImageUri comes back as the same instance; any other ImageUri is copied into a
     * new AIImageUri, and only these four fields are carried over.
     */
    private fun aiImageUri(uri: ImageUri): AIImageUri = uri as? AIImageUri ?: AIImageUri().apply {
        fileName = uri.fileName
        localPath = uri.localPath
        httpUrl = uri.httpUrl
        createtime = uri.createtime
    }

    private fun getAppCameraValue(context: Context): Boolean {
        // When the key is missing, the default "0" applies, so the system camera is chosen.
        val values  = "1" == SPUtils.getString(context, "default", "enable_appcamera", "0")
        return  values
    }
}
