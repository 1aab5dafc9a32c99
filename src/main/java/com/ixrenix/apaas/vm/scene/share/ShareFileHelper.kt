/*
 * Turns an image description into a local file that can be shared. buildModel reads a plain http
 * URL or a JSON array of image objects into one ImageModel. fetchShareFile uses that model to find
 * the file in local storage, downloading it if it is missing, or to fetch a remote http image
 * through Glide and copy it under a random name. A null description gives a placeholder picture
 * written to disk instead, and failures give null.
 */
package com.ixrenix.apaas.vm.scene.share

import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.core.imagermerchant.UniqDownload
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.view.image.ImageModel
import java.io.File
import java.util.UUID

object ShareFileHelper {

    /**
     * Text starting with "http" becomes one URL model. Any other text must be a JSON array, and
     * only its first JsonObject element is used, so "[3, {…}, {…}]" gives the model of the first
     * object. Blank input, an array with no objects, or JSON that cannot be parsed gives null.
     */
    fun buildModel(imageUrls: String?): ImageModel? {
        if (imageUrls.isNullOrBlank()) {
            return null
        }
        var model: ImageModel?
        if (imageUrls.startsWith("http")) {
            model = ImageModel(imageUrls)
        } else {
            try {
                val gson = Gson()
                val jsonArray = gson.fromJson(imageUrls, JsonArray::class.java)
                val modelList = ArrayList<ImageModel>()
                for (i in jsonArray) {
                    if (i is JsonObject) {
                        modelList.add(ImageModel(i))
                    }
                }
                model = if (modelList.size > 0) {
                    modelList[0]
                } else {
                    null
                }
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                Log.d("FormImageViewModel", "解析图片数据失败：${e.message}")
                model = null
            }
        }
        return model
    }

    fun fetchShareFile(imageUrl: String?): File? {
        if(imageUrl != null){
            val model = buildModel(imageUrl)
            try {

                // OSS pictures and images without an http httpPath are resolved to their path in
                // local storage; only the rest go through Glide.
                return if(model!!.isOSSPicture || TextUtils.isEmpty(model.httpPath) || !model.httpPath!!.startsWith("http")){
                    val u = model.toPhotoValue()
                    // Null or empty fields become empty strings before the storage URI is built.
                    val fileName = if(TextUtils.isEmpty(u.fileName)) "" else u.fileName
                    val createTime = if(TextUtils.isEmpty(u.createtime)) "" else u.createtime
                    val storage = if(TextUtils.isEmpty(model.storage)) "" else model.storage

                    val imageURI = ImageURI.from(fileName, createTime, storage!!)
                    val file = File(imageURI.filePath)
                    val filePath = imageURI.filePath
                    // The File for the computed path is returned even when a download had to be
                    // started for it.
                    if(!file.exists()){
                        UniqDownload.downloadFile(this.hashCode().toString(), imageURI.storageType, imageURI.dateTime, filePath)
                    }
                    file
                }else{
                    val futureTarget = Glide.with(ApplicationContext.context).downloadOnly().load(model.httpPath)
                        .submit()
                    // get() blocks the calling thread until Glide finishes or fails. The cached
                    // file is copied to a new UUID-named jpg under IMAGEPATH, so the shared copy
                    // is separate from Glide's cache.
                    val file = futureTarget.get()
                    if(file != null){
                        val path = PathConstant.IMAGEPATH + "/${UUID.randomUUID()}.jpg"
                        FileUtil.copy(file.absolutePath, path)
                        File(path)
                    }else{
                        null
                    }
                }
            }catch (e: Exception){
                // Any failure here, including a null model, is logged, and the method returns
                // null.
                e.printStackTraceAndLog()
            }
        }else{
            var path = PathConstant.IMAGEPATH + "/${UUID.randomUUID()}.jpg"
            val bitmap = BitmapFactory.decodeResource(ApplicationContext.context.resources, com.ixrenix.apaas.widget.R.drawable.form_image_pictures_failed)
            val result = PhotoUtils.saveBitmap2file(bitmap, path)
            if(result){
                return File(path)
            }
        }
        return null
    }
}
