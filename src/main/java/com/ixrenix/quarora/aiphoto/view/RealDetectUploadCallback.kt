/*
 * Wraps the upload-finished callback for the real-photo path. On an upload error it refreshes the
 * thumbnail as not fake, using a result that carries only imagePath and identityId, and closes the
 * progress dialog. Otherwise it forwards the URL and the null error to finish. The identity id is
 * fixed at construction.
 */
package com.ixrenix.quarora.aiphoto.view

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import net.dalrezo.aidetect.bean.AIDetectResult
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.AIDetectCallback

class RealDetectUploadCallback(
    private val view: AIPhotoImageView,
    private val imagePath: String,
    private val identityId: String,
    private val progressView: Any,
    private val finish: AIDetectCallback.FinishUploadImage
) : AIPhotoImageView.FinishUploadAIDetectImage {

    override fun handler(imageURL: String?, error: AIException?) {
        if (error != null) {
            view.refreshThumbView(
                AIDetectResult(null, imagePath, null, identityId), false
            );
            (progressView as ProgressDialog).closeProgress()
        } else {
            finish.handler(imageURL, error);
        }
    }

}
