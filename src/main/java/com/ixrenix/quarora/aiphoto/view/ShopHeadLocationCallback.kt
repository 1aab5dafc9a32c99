/*
 * Location callback for shop-head photos. It first sets the SDK's custom-camera flag to ori. Given
 * a path and a location, it copies the image into PathConstant.IMAGEPATH and builds an AIImageUri
 * with an empty URL and the location box as detectResult. It passes that to
 * AIHandlePhotoService.handlePhoto. The completion block replaces view.value, redraws the view and
 * notifies the listener.
 */
package com.ixrenix.quarora.aiphoto.view

import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.quarora.bean.AIImageUri
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.widget.AIHandlePhotoService
import net.quarora.ai.bean.Location
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.interfaces.PhotosLocationCallback
import net.dalrezo.aidetect.utils.FileUtil

class ShopHeadLocationCallback(private val ori: Boolean, private val view: AIPhotoImageView) :
    PhotosLocationCallback {

    override fun callback(path: String?, location: Location?) {
        // Runs before the early return, so the flag is set even when no path or location arrives.
        XwAiSdk.getInstance().getConfig().setCustomCamera(ori)
        if (path.isNullOrEmpty() || location == null) return
        // Keeps only the last path segment: "/a/b/c.jpg" gives "c.jpg"; a path with no slash is
        // kept whole.
        view.filename = path.substringAfterLast("/")
        view.filePath = PathConstant.IMAGEPATH
        FileUtil.copy(path, view.filePath + "/" + view.filename)
        val imageUri = AIImageUri()
        imageUri.createtime = TrueTimeService.getTrueTime()
        imageUri.fileName = view.filename!!
        imageUri.httpUrl = ""
        imageUri.localPath = view.filePath + "/" + view.filename
        // Each of the four corner values is written as a quoted string after its key.
        imageUri.detectResult = "\"{" + "\"xmin\":\"" + location.xmin + "\"," +
                "\"ymin\": \"" + location.ymin + "\"," +
                "\"xmax\": \"" + location.xmax + "\"," +
                "\"ymax\": \"" + location.ymax + "\"" +
                "}\""
        AIHandlePhotoService.handlePhoto(
            imageUri,
            view.mContext,
            view.waterMarkHandler,
            view.waterMarkStyle,
            view.waterMarkPosition,
            view.waterMarkComposite,
            view.quality,
            false,
            QuaroraPhotoService.autoBackupPic(),
            true
        ) {
            view.value = AIPhotoValue(it)
            view.refreshView(true)
            if (view.listener != null) {
                (view.listener)!!.onCamera(it)
            }
        }
    }

}
