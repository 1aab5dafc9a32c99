/*
 * Turns a detection result into the view's stored photo. It copies the local image into
 * PathConstant.IMAGEPATH under the result's imageName and builds an AIImageUri from the result's
 * fields. It then hands that to AIHandlePhotoService.handlePhoto with the view's watermark and
 * quality settings. The completion block replaces view.value, redraws the view and notifies the
 * listener.
 */
package com.ixrenix.quarora.aiphoto.view

import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.quarora.bean.AIImageUri
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.widget.AIHandlePhotoService
import net.dalrezo.aidetect.bean.AIDetectResult
import net.dalrezo.aidetect.utils.FileUtil

class RefreshThumbTask(
    private val result: AIDetectResult<*>,
    private val view: AIPhotoImageView,
    private val isFake: Boolean
) : () -> Unit {

    override fun invoke() {
        // A missing path, name or URL stops the task before the view or any file is touched.
        if (result.imagePath.isNullOrEmpty() || result.imageName.isNullOrEmpty() || result.imageURL.isNullOrEmpty()) return
        view.filename = result.imageName!!
        view.filePath = PathConstant.IMAGEPATH
        FileUtil.copy(result.imagePath, view.filePath + "/" + view.filename)
        val imageUri = AIImageUri()
        imageUri.createtime = TrueTimeService.getTrueTime()
        imageUri.fileName = view.filename!!
        imageUri.httpUrl = result.imageURL
        imageUri.localPath = view.filePath + "/" + view.filename
        // Only a String detectData is stored; other types, such as a Boolean verdict, leave
        // detectResult unset.
        if (result.detectData is String) {
            imageUri.detectResult = result.detectData as String
        }
        imageUri.isQualified = result.isResult
        imageUri.unqualifiedReason = if (result.reason == null) "" else result.reason!!
        // identityId must be non-null here, or the !! throws.
        imageUri.identityId = result.identityId!!
        imageUri.isFake = isFake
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
