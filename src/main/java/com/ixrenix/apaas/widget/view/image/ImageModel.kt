/*
 * Holds one image reference from either of two sources. The JSON constructor fills source,
 * datetime and storage and marks the image as OSS. The string constructor stores only httpPath and
 * clears that flag. toPhotoValue maps either kind onto an ImageUri.
 */
package com.ixrenix.apaas.widget.view.image

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.util.JsonUtil
import com.ixrenix.apaas.photolib.core.ImageUri

class ImageModel {
    //图片上传到阿里oss
    var isOSSPicture: Boolean = true
    var source: String? = null
    var datetime: String? = null
    var storage: String? = null
    var httpPath //图片上传到服务器
            : String? = null

    //阿里云上传
    constructor(json: JsonObject?) {
        isOSSPicture = true
        source = JsonUtil.getJsonStr(json, "source")
        datetime = JsonUtil.getJsonStr(json, "datetime")
        storage = JsonUtil.getJsonStr(json, "storage")
    }

    //http第三方上传
    constructor(httpPath: String?) {
        isOSSPicture = false
        this.httpPath = httpPath
    }

    fun toPhotoValue(): ImageUri {
        val imageUri = ImageUri()
        imageUri.fileName = source
        imageUri.createtime = datetime
        // source wins when it is set. For the httpPath constructor source is null, so httpPath is
        // used.
        imageUri.httpUrl = source ?: httpPath
        return imageUri
    }
}
