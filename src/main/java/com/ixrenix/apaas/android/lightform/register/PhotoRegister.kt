/*
 * Registers a "getPhoto" handler on the JS bridge so a web page can ask for a photo from the
 * camera or the album, and returns each photo as watermarked, processed image data. A call is
 * parsed into a PhotoModel and sent to takeCamera or takeAlbum. getLocationInfo then resolves a
 * location, and handlePhoto (one capture) or handlePhotos (album picks, one after another)
 * processes the images and replies through the stored callback with a "result" list. photoCallBack
 * and photos are shared between the bridge call and the asynchronous listeners; a new call
 * replaces the stored callback, and cancel or the end of an album batch clears it. The watermark
 * text comes from the model or is built from WaterMarkStore's config.
 */
package com.ixrenix.apaas.android.lightform.register

import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.android.lightform.DeviceType
import com.ixrenix.apaas.android.lightform.PhotoModel
import com.ixrenix.apaas.android.lightform.bridge.CallBack
import com.ixrenix.apaas.android.lightform.bridge.JSHandler
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.android.lightform.location.LocationCache
import com.ixrenix.apaas.android.lightform.log.addLog
import com.ixrenix.apaas.engine.form.WaterMarkStore
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.album.OnAlbumListener
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.WaterMarkAlbumFreeStoreUtil
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.service.LifecycleProgressDialog
import com.ixrenix.apaas.widget.view.date.DateUtil
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.UUID

class PhotoRegister(protocol: FunctionRegisterProtocol) :
    FunctionRegister(protocol)
{
    /**
     * Callback of the latest getPhoto call. Once it is null, every onComplete below is skipped by
     * the safe call, so the page gets no reply.
     */
    internal var photoCallBack: CallBack? = null
    /**
     * Album results, one map per photo that was handled. The list is cleared at the start of each
     * album pick and sent whole after the last photo.
     */
    internal val photos = mutableListOf<Map<*, *>>()

    /**
     * 压缩图片提示dialog
     */
    private var compressDialog: LifecycleProgressDialog? = null

    /**
     * 生成水印时提示dialog
     */
    private var watermarkDialog: LifecycleProgressDialog? = null

    /**
     * 初始化注册
     */
    init {
        getProtocol().get()?.bridge?.register("getPhoto", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                complete ?: return
                tryCatch {
                    // jsParams is turned into a string and parsed with Gson into a JsonObject for
                    // PhotoModel.
                    val jsonObj = Gson().fromJson(jsParams.toString(), JsonObject::class.java)
                    val photoModel = PhotoModel(jsonObj)
                    // Storing the callback here replaces any request that is still pending.
                    photoCallBack = complete
                    // Called with no listener before the camera or album opens; its return value
                    // is not used.
                    LocationCache.getLocation()
                    // Any deviceType other than Camera opens the album.
                    if (DeviceType.Camera == photoModel.deviceType) {
                        takeCamera(photoModel)
                    } else {
                        takeAlbum(photoModel)
                    }
                }
            }
        })
        // The dialogs exist only if the host activity is still reachable. Otherwise both stay null
        // and every show or hide call on them does nothing.
        getProtocol().get()?.activity?.let { host ->
            compressDialog = LifecycleProgressDialog(host).apply {
                setMessage(translate("正在处理图片，请稍候.."))
                setTitle(translate("提示"))
            }
            watermarkDialog = LifecycleProgressDialog(host).apply {
                setMessage(translate("正在生成水印信息，请稍候.."))
                setTitle(translate("提示"))
            }
        }
    }

    /**
     * 拍照
     */
    internal fun takeCamera(photoModel: PhotoModel) {
        // The random UUID name keeps a capture from overwriting an earlier file in IMAGEPATH.
        val imgName = "${UUID.randomUUID()}.jpg"
        val imgPath = PathConstant.IMAGEPATH
        val activity = getProtocol().get()?.activity ?: return

        QuaroraPhotoService.camera(activity, imgName, imgPath, object : OnCameraListener {
            override fun onCamera(imageUri: ImageUri?) {
                // The location is resolved before processing so the generated watermark can
                // include the address.
                getLocationInfo(photoModel) {
                    handlePhoto(imageUri, photoModel, it)
                }
            }

            override fun onCancel() {
                photoCallBack = null
            }
        })
    }

    /**
     * 调用相册
     */
    internal fun takeAlbum(photoModel: PhotoModel) {
        val activity = getProtocol().get()?.activity ?: return

        QuaroraPhotoService.album(
            activity,
            arrayOf(),
            false,
            photoModel.photoCount,
            object : OnAlbumListener {
                override fun onAlbum(imageUris: MutableList<ImageUri>?) {
                    photos.clear()
                    // A null or empty selection is handled the same way as a cancel.
                    if (imageUris.isNullOrEmpty()) {
                        onAlbumCancel()
                        return
                    }
                    // The dialog is shown only after the location is resolved and is hidden by
                    // whichever step handles the last photo.
                    getLocationInfo(photoModel) {
                        // Shown once the location is resolved. It is hidden after the last photo
                        // is handled.
                        compressDialog?.show()
                        handlePhotos(imageUris, photoModel, it)
                    }
                }

                override fun onAlbumCancel() {
                    photoCallBack = null
                }
            })
    }

    /**
     * 逐张处理相册图片
     */
    internal fun handlePhotos(imageUris: List<ImageUri>?, photoModel: PhotoModel, location: LocationValue?) {
        // The recursion stops here when the list is empty; the step that passed the empty
        // remainder sends the reply.
        if (imageUris.isNullOrEmpty()) return

        // The album-free flag is stored globally before each photo is processed.
        WaterMarkAlbumFreeStoreUtil.setWaterMarkAlbumFree(WeakReference(photoModel.waterMarkAlbumFree == "1"))
        // The watermark is rebuilt for each photo, so a template that includes the time can differ
        // between photos in one batch.
        val waterMark = getWaterMark(photoModel, location)
        val photoWaterMarkHandler = PhotosWaterMarkHandler(waterMark)
        val imgName = "${UUID.randomUUID()}.jpg"
        val imgPath = PathConstant.IMAGEPATH

        val activity = getProtocol().get()?.activity ?: return

        // For example, picking A, B and C handles A now with [B, C] remaining. B's step has [C]
        // remaining, and C's step has [] remaining and so sends every collected photo.
        val imageUri = imageUris.first()
        val remaining = if (imageUris.size > 1) {
            imageUris.subList(1, imageUris.size)
        } else {
            listOf()
        }

        // Success, failure and a thrown exception all move on to the remaining list and reply once
        // it is empty, so one bad photo does not stop the batch.
        try {
            HandlePhotoService.handlePhoto(
                imageUri,
                FileUtil.createFile(imgPath, imgName),
                activity,
                photoWaterMarkHandler,
                photoModel.getPhotoWaterMarkStyle().value,
                photoModel.waterMarkPosition,
                photoModel.photoWaterMarkComposite,
                photoModel.photoQuality,
                photoModel.waterMarkAlbumFree == "1",
                false,
                false,
                object : HandlePhotoService.HandlePhotoInterface {
                    override fun onSuccess(imageUri: ImageUri?) {
                        // Each entry holds the local path, the watermark text, the composite
                        // setting and a Base64 data URL, which is null if the file could not be
                        // read.
                        val photo = mutableMapOf<Any, Any?>(
                            "filePath" to imageUri?.localPath,
                            "watermark" to waterMark,
                            "watermarkcomposite" to photoModel.photoWaterMarkComposite,
                            "file" to imageToBase64(imageUri?.localPath)
                        )
                        photos.add(photo)
                        // 递归处理剩余图片
                        handlePhotos(remaining, photoModel, location)
                        // Only the step for the last photo replies. It sends every photo collected
                        // so far, clears the callback and hides the compress dialog.
                        if (remaining.isEmpty()) {
                            photoCallBack?.onComplete(
                                model = mapOf<Any, Any?>(
                                    "result" to photos
                                )
                            )
                            photoCallBack = null
                            compressDialog?.hide()
                        }
                    }

                    override fun onFailed(e: Exception) {
                        // The failed photo is skipped and the remaining photos are still handled.
                        handlePhotos(remaining, photoModel, location)
                        if (remaining.isEmpty()) {
                            photoCallBack?.onComplete(
                                model = mapOf<Any, Any?>(
                                    "result" to photos
                                )
                            )
                            photoCallBack = null
                            compressDialog?.hide()
                        }
                    }
                }
            )
        } catch (e: Exception) {
            // This handles exceptions thrown while preparing or starting processing, as opposed to
            // the asynchronous onFailed.
            e.printStackTrace()
            handlePhotos(remaining, photoModel, location)
            if (remaining.isEmpty()) {
                photoCallBack?.onComplete(
                    model = mapOf<Any, Any?>(
                        "result" to photos
                    )
                )
                photoCallBack = null
                compressDialog?.hide()
            }
        }
    }

    /**
     * 处理单张拍照
     */
    internal fun handlePhoto(
        imageUri: ImageUri?,
        photoModel: PhotoModel,
        location: LocationValue?
    ) {
        // A null capture ends the request without a reply.
        if (imageUri == null) {
            photoCallBack = null
            return
        }
        val activity = getProtocol().get()?.activity ?: return

        WaterMarkAlbumFreeStoreUtil.setWaterMarkAlbumFree(WeakReference(photoModel.waterMarkAlbumFree == "1"))
        val waterMark = getWaterMark(photoModel, location)
        val photoWaterMarkHandler = PhotoWaterMarkHandler(waterMark)
        // Unlike the album path, this overload takes no target file and passes autoBackupPic()
        // where the album path passes false.
        HandlePhotoService.handlePhoto(
            imageUri,
            activity,
            photoWaterMarkHandler,
            photoModel.getPhotoWaterMarkStyle().value,
            photoModel.waterMarkPosition,
            photoModel.photoWaterMarkComposite,
            photoModel.photoQuality,
            photoModel.waterMarkAlbumFree == "1",
            QuaroraPhotoService.autoBackupPic(),
            object : HandlePhotoService.HandlePhotoInterface {
                override fun onSuccess(imageUri: ImageUri?) {
                    if (imageUri == null) return
                    val photo = mutableMapOf<Any, Any?>(
                        "filePath" to imageUri.localPath,
                        "watermark" to waterMark,
                        "watermarkcomposite" to photoModel.photoWaterMarkComposite,
                        "file" to imageToBase64(imageUri.localPath)
                    )
                    // The reply is a one-element list.
                    photoCallBack?.onComplete(
                        model = mapOf<Any, Any?>("result" to listOf(photo))
                    )
                }

                override fun onFailed(e: Exception) {
                    // On failure the page gets an empty result list, not an error.
                    photoCallBack?.onComplete(
                        model = mapOf<Any, Any?>("result" to listOf<Any>())
                    )
                    photoCallBack = null
                }

            }
        )
    }

    /**
     * 获取水印信息
     */
    private fun getWaterMark(photoModel: PhotoModel, location: LocationValue?): String {
        // An empty string is returned when the watermark is not displayed. Otherwise a non-empty
        // waterMark from the model wins over the generated template.
        return if (!photoModel.displayWaterMark) {
            ""
        } else {
            if (TextUtils.isEmpty(photoModel.waterMark)) {
                generateWaterTemplate(location) ?: ""
            } else {
                photoModel.waterMark
            }
        }
    }

    /**
     * 生成水印信息
     */
    private fun generateWaterTemplate(location: LocationValue?): String {
        val context = getProtocol().get()?.activity ?: return ""
        // The parts are joined with "\n". If needTime is off, the text starts with a line break;
        // for example, only a user name gives "\n" followed by the name.
        var waterMark = ""
        val waterMarkConfig = WaterMarkStore.waterMarkConfig
        if (waterMarkConfig != null) {
            if (waterMarkConfig.needTime) {
                waterMark = DateUtil.paseStamp2Date(
                    TrueTimeService.getTrueTime(),
                    "yyyy-MM-dd HH:mm:ss"
                )
            }
            if (waterMarkConfig.needUserName) {
                UserInfo.getAccountInfo()?.userInfoName?.let {
                    waterMark = "${waterMark}\n${it.trimIndent()}"
                }
            }
            if (waterMarkConfig.needPageName) {
                this.getProtocol().get()?.navigatorTitle?.let {
                    waterMark = "${waterMark}\n${it.trimIndent()}"
                }
            }

            if (waterMarkConfig.needAddress) {
                // The location passed in is preferred; otherwise the cached LBS location is used.
                // A blank address adds the translated "location failed" line instead.
                val addressName = location
                    ?: QuaroraLBSService.getLocationCache(context, LbsOption())
                addLog("轻表单:generateWaterTemplate()：$addressName")
                waterMark +=
                    if (addressName.address.isNullOrBlank()) "\n${translate("定位失败")}" else "\n${addressName.address.trimIndent()}"
            }
        } else {
            addLog("轻表单::获取的全局水印信息为空")
            // A missing config gives a translated failure message as the watermark, not an empty
            // string.
            waterMark = translate("水印生成失败!")
        }
        // An empty result is only logged and still returned.
        if (waterMark.isEmpty()) {
            addLog("轻表单::最终生成的的全局水印信息为空 ${WaterMarkStore.getWatermark()}")
        }
        return waterMark
    }

    private fun getLocationInfo(
        photoModel: PhotoModel,
        complete: (LocationValue?) -> Unit
    ) {
        // The code waits for a fresh location only when the watermark is shown and mandatory, and
        // the config does not exclude the address. A null config counts as needing the address.
        // Otherwise the cached location, which may be null, is used right away.
        if (photoModel.displayWaterMark && photoModel.mustWaterMark
            && WaterMarkStore.waterMarkConfig?.needAddress != false
        ) {
            watermarkDialog?.show()
            // The second lambda given to LocationInfoComplete hides the watermark dialog shown
            // above.
            LocationCache.getLocation(
                LocationInfoComplete(
                    complete
                ) {
                    watermarkDialog?.hide()
                }
            )
        } else {
            complete.invoke(LocationCache.getLocationSync())
        }
    }

    /**
     * 传递base64类型的文件
     */
    internal fun imageToBase64(path: String?): String? {
        // A null or empty path gives null.
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var input: InputStream? = null
        var data: ByteArray? = null
        var result: String? = null
        try {
            input = FileInputStream(path)
            //创建一个字节数组
            data = ByteArray(input.available())
            input.read(data)
            // The data-URL prefix lets the page use the string directly. Flag 0 is Base64.DEFAULT,
            // which inserts line breaks into the output.
            result = "data:image/jpg;base64," + Base64.encodeToString(data, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // The stream is closed in finally whether or not the read succeeded; a failed
                // close is only printed.
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }
}
