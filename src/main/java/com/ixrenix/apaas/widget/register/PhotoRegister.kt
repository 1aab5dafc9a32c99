/*
 * Registers a "getPhoto" bridge handler that lets a web page take one camera photo or pick album
 * images, stamps each with watermark text, and replies with file paths and base64 image data. The
 * handler stores the caller's callback in photoCallBack and then takes the camera or the album
 * path. Both paths go through getLocationInfo, which may wait for a location before getWaterMark
 * builds the text. Album images are processed one at a time: handlePhotos handles the first and
 * recurses on the rest, collecting result maps in the shared photos list until the last one
 * triggers the reply. The callback is cleared on cancel, on failure or after the album reply, and
 * a new request overwrites it.
 */
package com.ixrenix.apaas.widget.register

import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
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
import com.ixrenix.apaas.widget.bean.DeviceType
import com.ixrenix.apaas.widget.bean.PhotoModel
import com.ixrenix.apaas.widget.bridge.CallBack
import com.ixrenix.apaas.widget.bridge.JSHandler
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.widget.location.LocationCache
import com.ixrenix.apaas.widget.log.addLog
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.service.LifecycleProgressDialog
import com.ixrenix.apaas.widget.view.date.DateUtil
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID

class PhotoRegister(protocol: FunctionRegisterProtocol) : FunctionRegister(protocol) {

    /**
     * Callback of the latest getPhoto call, shared by the camera and album flows; only one pending
     * request is held at a time.
     */
    private var photoCallBack: CallBack? = null
    /**
     * Result maps gathered across the recursive handlePhotos calls for one album pick.
     */
    private val photos = mutableListOf<Map<*, *>>()
    private var compressDialog: LifecycleProgressDialog? = null
    /**
     * Shown in getLocationInfo while a location is awaited; unlike compressDialog it is internal,
     * so other code in the module can reach it.
     */
    internal var watermarkDialog: LifecycleProgressDialog? = null

    init {
        getProtocol().get()?.bridge?.register("getPhoto", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Without a callback there is no way to reply, so the request is dropped before
                // any parsing.
                if (complete == null) {
                    return
                }
                tryCatch {
                    // jsParams is stringified and parsed as a JSON object; any exception from
                    // parsing or from building PhotoModel goes to tryCatch.
                    val jsonObject = Gson().fromJson(jsParams.toString(), JsonObject::class.java)
                    val photoModel = PhotoModel(jsonObject)
                    photoCallBack = complete
                    LocationCache.getLocation()
                    // Only DeviceType.Camera opens the camera; every other value opens the album.
                    if (photoModel.deviceType == DeviceType.Camera) {
                        takeCamera(photoModel)
                    } else {
                        takeAlbum(photoModel)
                    }
                }
            }
        })
        // The dialogs exist only if an activity is present at construction; otherwise they stay
        // null and the later ?. calls do nothing.
        getProtocol().get()?.activity?.let {
            compressDialog =
                LifecycleProgressDialog(it).apply {
                    setMessage(translate("\u6b63\u5728\u5904\u7406\u56fe\u7247\uff0c\u8bf7\u7a0d\u5019.."))
                    setTitle(translate("\u63d0\u793a"))
                }

            watermarkDialog =
                LifecycleProgressDialog(it).apply {
                    setMessage(translate("\u6b63\u5728\u751f\u6210\u6c34\u5370\u4fe1\u606f\uff0c\u8bf7\u7a0d\u5019.."))
                    setTitle(translate("\u63d0\u793a"))
                }
        }
    }

    private fun takeCamera(photoModel: PhotoModel) {
        // A random UUID name gives each capture its own file under IMAGEPATH.
        val cameraFileName = "${UUID.randomUUID()}.jpg"
        val storePath = PathConstant.IMAGEPATH

        getProtocol().get()?.activity?.let { activity ->
            QuaroraPhotoService.camera(
                activity,
                cameraFileName,
                storePath,
                object : OnCameraListener {
                    override fun onCamera(imageUri: ImageUri) {
                        // The photo is processed only after getLocationInfo supplies a location,
                        // which may be null.
                        getLocationInfo(photoModel) {
                            handlePhoto(imageUri, photoModel, it)
                        }
                    }

                    override fun onCancel() {
                        // Cancelling drops the callback without calling it, so the page gets no
                        // reply.
                        photoCallBack = null
                    }
                }
            )
        }
    }

    private fun takeAlbum(photoModel: PhotoModel) {
        getProtocol().get()?.activity?.let { activity ->
            QuaroraPhotoService.album(
                activity,
                arrayOf(),
                false,
                photoModel.photoCount,
                object : OnAlbumListener {
                    override fun onAlbum(imageUris: MutableList<ImageUri>?) {
                        // Clearing here keeps maps from an earlier pick out of this reply.
                        photos.clear()
                        if (imageUris.isNullOrEmpty()) {
                            // A null or empty selection is treated the same as a cancel.
                            this.onAlbumCancel()
                        } else {
                            getLocationInfo(photoModel) {
                                // The dialog is shown once for the whole batch and hidden when the
                                // last image finishes.
                                compressDialog?.show()
                                handlePhotos(imageUris, photoModel, it)
                            }
                        }
                    }

                    override fun onAlbumCancel() {
                        photoCallBack = null
                    }
                }
            )
        }
    }

    private fun handlePhotos(
        imageUris: List<ImageUri>?,
        photoModel: PhotoModel,
        location: LocationValue?
    ) {
        // A null or empty list ends the recursion and does nothing. Example with [A, B, C]: A's
        // callback recurses on [B, C], B's on [C], C's on an empty list that returns at once, and
        // since C's rest is empty the reply carries all collected maps.
        if (!imageUris.isNullOrEmpty()) {
            WaterMarkAlbumFreeStoreUtil.setWaterMarkAlbumFree(WeakReference(photoModel.waterMarkAlbumFree == "1"))

            // Recomputed on each recursive call, so with time enabled each image gets the time of
            // its own turn.
            val waterMark = getWaterMark(photoModel, location)

            val handlePhotosWaterMarkHandler = HandlePhotosWaterMarkHandler(waterMark)
            val cameraFileName = "${UUID.randomUUID()}.jpg"
            val storePath = PathConstant.IMAGEPATH
            val imageUri = imageUris.first()
            // The remaining images, passed to the next recursive call; an empty list marks the
            // current image as the last.
            val restImageUri = if (imageUris.size > 1) imageUris.subList(1, imageUris.size) else listOf()

            getProtocol().get()?.activity?.let { activity ->
                try {
                    HandlePhotoService.handlePhoto(
                        imageUri,
                        FileUtil.createFile(storePath, cameraFileName),
                        activity,
                        handlePhotosWaterMarkHandler,
                        photoModel.photoWaterMarkStyle.value,
                        photoModel.waterMarkPosition,
                        photoModel.photoWaterMarkComposite,
                        photoModel.photoQuality,
                        photoModel.waterMarkAlbumFree == "1",
                        false,
                        false,
                        object : HandlePhotoService.HandlePhotoInterface {
                            override fun onSuccess(imageUri: ImageUri?) {
                                val resultsMap = mutableMapOf<String, Any?>()
                                // These four keys form each entry of the "result" list sent to the
                                // page.
                                resultsMap["filePath"] = imageUri?.localPath
                                resultsMap["watermark"] = waterMark
                                resultsMap["watermarkcomposite"] = photoModel.photoWaterMarkComposite
                                resultsMap["file"] = imageToBase64(imageUri?.localPath)
                                photos.add(resultsMap)
                                // The recursion runs before the completion check; only the call
                                // whose rest is empty sends the reply.
                                handlePhotos(restImageUri, photoModel, location)
                                if (restImageUri.isEmpty()) {
                                    photoCallBack?.onComplete(mapOf("result" to photos))
                                    photoCallBack = null
                                    compressDialog?.hide()
                                }
                            }

                            // A failed image adds no map, so the reply can hold fewer entries than
                            // were selected.
                            override fun onFailed(e: Exception?) {
                                handlePhotos(restImageUri, photoModel, location)
                                if (restImageUri.isEmpty()) {
                                    photoCallBack?.onComplete(mapOf("result" to photos))
                                    photoCallBack = null
                                    compressDialog?.hide()
                                }
                            }
                        }
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    handlePhotos(restImageUri, photoModel, location)
                    if (restImageUri.isEmpty()) {
                        photoCallBack?.onComplete(mapOf("result" to photos))
                        photoCallBack = null
                        compressDialog?.hide()
                    }
                }
            }
        }
    }

    /**
     * Processes one camera image; a null URI ends the request without any reply.
     */
    private fun handlePhoto(
        imageUri: ImageUri?,
        photoModel: PhotoModel,
        location: LocationValue?
    ) {
        if (imageUri == null) {
            photoCallBack = null
        } else {
            getProtocol().get()?.activity?.let { activity ->
                WaterMarkAlbumFreeStoreUtil.setWaterMarkAlbumFree(WeakReference(photoModel.waterMarkAlbumFree == "1"))
                val waterMark = getWaterMark(photoModel, location)
                val handlePhotoWaterMarkHandler = HandlePhotoWaterMarkHandler(waterMark)
                // Unlike the album path, this overload takes no target file and passes
                // QuaroraPhotoService.autoBackupPic() instead of false.
                HandlePhotoService.handlePhoto(
                    imageUri,
                    activity,
                    handlePhotoWaterMarkHandler,
                    photoModel.photoWaterMarkStyle.value,
                    photoModel.waterMarkPosition,
                    photoModel.photoWaterMarkComposite,
                    photoModel.photoQuality,
                    photoModel.waterMarkAlbumFree == "1",
                    QuaroraPhotoService.autoBackupPic(),
                    object : HandlePhotoService.HandlePhotoInterface {
                        override fun onSuccess(result: ImageUri?) {
                            // A null result on success sends no reply.
                            if (result != null) {
                                val resultsMap = mutableMapOf<String, Any?>()
                                resultsMap["filePath"] = result.localPath
                                resultsMap["watermark"] = waterMark
                                resultsMap["watermarkcomposite"] = photoModel.photoWaterMarkComposite
                                resultsMap["file"] = imageToBase64(result.localPath)
                                // The camera reply is a one-element list, matching the album
                                // reply's shape.
                                photoCallBack?.onComplete(mapOf("result" to listOf(resultsMap)))
                            }
                        }

                        override fun onFailed(e: Exception?) {
                            // Failure replies with an empty list, so the page still receives a
                            // "result" key.
                            photoCallBack?.onComplete(mapOf("result" to listOf<Map<String, Any?>>()))
                            photoCallBack = null
                        }
                    }
                )
            }
        }
    }

    /**
     * When displayWaterMark is false the return inside the inline run exits getWaterMark with "".
     * Otherwise a non-empty photoModel.waterMark wins, and only an empty one falls back to the
     * generated template, with null turned into "".
     */
    private fun getWaterMark(photoModel: PhotoModel, location: LocationValue?): String {
        val waterMark = run {
            if (!photoModel.displayWaterMark) return ""
            if (TextUtils.isEmpty(photoModel.waterMark)) {
                generateWaterTemplate(location) ?: ""
            } else {
                // Non-null here because TextUtils.isEmpty returned false.
                photoModel.waterMark!!
            }
        }
        return waterMark
    }

    /**
     * Builds multi-line text from the global watermark config, appending time, user name, page
     * title and address in that order. Each later part is added after a newline, so with time off
     * and user name "Ann" the result is "\nAnn". With no activity the initial "" is returned.
     */
    private fun generateWaterTemplate(
        location: LocationValue?
    ): String? {
        var waterMark: String? = ""
        getProtocol().get()?.activity?.let {
            val waterMarkConfig = WaterMarkStore.getWaterMarkConfig()
            if (waterMarkConfig != null) {
                // 时间
                if (waterMarkConfig.needTime) {
                    // The time comes from TrueTimeService.getTrueTime(), formatted as yyyy-MM-dd
                    // HH:mm:ss.
                    val dateStr = DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm:ss")
                    waterMark = dateStr
                }

                // 用户名
                if (waterMarkConfig.needUserName) {
                    val userName = UserInfo.getAccountInfo()?.userInfoName?.trimIndent()
                    userName?.let {
                        waterMark = "${waterMark}\n${it}"
                    }
                }

                // 页面名称
                if (waterMarkConfig.needPageName) {
                    val eventName = getProtocol().get()?.getNavigatorTitle()?.trimIndent()
                    eventName?.let {
                        waterMark = "${waterMark}\n${it}"
                    }
                }

                // 地址信息
                if (waterMarkConfig.needAddress) {
                    // With no location passed in, the cached LBS location is read using default
                    // LbsOption.
                    val l = location ?: QuaroraLBSService.getLocationCache(it, LbsOption())
                    addLog("UltraWebView:generateWaterTemplate()\uff1a$l")
                    val address = l.address

                    // A blank address adds a translated fallback line instead of dropping the
                    // address line.
                    waterMark = if (address.isNullOrBlank()) {
                        "${waterMark}\n${translate("\u5b9a\u4f4d\u5931\u8d25")}"
                    } else {
                        "${waterMark}\n${address.trimIndent()}"
                    }
                }
            } else {
                addLog("UltraWebView::\u83b7\u53d6\u7684\u5168\u5c40\u6c34\u5370\u4fe1\u606f\u4e3a\u7a7a")
                // A missing config yields fixed translated text rather than an empty watermark.
                waterMark = translate("\u6c34\u5370\u751f\u6210\u5931\u8d25!")
            }
            // An empty result is only logged, together with WaterMarkStore.getWatermark(); the
            // value returned is unchanged.
            if (waterMark.isNullOrEmpty()) {
                addLog("UltraWebView::\u6700\u7ec8\u751f\u6210\u7684\u7684\u5168\u5c40\u6c34\u5370\u4fe1\u606f\u4e3a\u7a7a ${WaterMarkStore.getWatermark()}")
            }
        }
        return waterMark
    }

    /**
     * Waits for an asynchronous location only when the watermark is both shown and mandatory and
     * the config is absent or needs an address. Example: displayWaterMark and mustWaterMark true
     * with needAddress false calls complete at once with the sync cache value, which may be null.
     */
    private fun getLocationInfo(
        photoModel: PhotoModel,
        complete: (LocationValue?) -> Unit
    ) {
        if (photoModel.displayWaterMark && photoModel.mustWaterMark) {
            if (WaterMarkStore.getWaterMarkConfig() != null && !WaterMarkStore.getWaterMarkConfig()!!.needAddress) {
                complete.invoke(LocationCache.getLocationSync())
            } else {
                // The dialog is shown before the async request; LocationInfoComplete receives both
                // the continuation and this register.
                watermarkDialog?.show()
                LocationCache.getLocation(LocationInfoComplete(complete, this))
            }
        } else {
            complete.invoke(LocationCache.getLocationSync())
        }
    }

    /**
     * Reads the whole file into memory and returns it as a data URI with a jpg prefix; an empty
     * path or any exception gives null, and the stream is closed in finally either way.
     */
    private fun imageToBase64(path: String?): String? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var inputStream: FileInputStream? = null
        return try {
            inputStream = FileInputStream(path)
            // The buffer is sized from available() and filled by a single read call.
            val data = ByteArray(inputStream.available())
            inputStream.read(data)

            "data:image/jpg;base64,${Base64.encodeToString(data, Base64.DEFAULT)}"
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
