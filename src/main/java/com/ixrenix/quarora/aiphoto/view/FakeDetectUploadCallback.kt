/*
 * Wraps the upload-finished callback for the fake-photo path. On an upload error it refreshes the
 * thumbnail as not fake and closes the progress dialog; otherwise it forwards the URL to finish.
 */
package com.ixrenix.quarora.aiphoto.view

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import kotlin.jvm.internal.Ref
import net.dalrezo.aidetect.bean.AIDetectResult
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback

class FakeDetectUploadCallback(
    private val view: AIPhotoImageView,
    private val imagePath: String,
    private val identityId: Ref.ObjectRef<String>,
    private val progressView: Any,
    private val finish: AIFakeDetectCallback.FinishUploadImage
) : AIPhotoImageView.FinishUploadAIDetectImage {

    override fun handler(imageURL: String?, error: AIException?) {
        if (error != null) {
            view.refreshThumbView(
                AIDetectResult(null, imagePath, null, identityId.element), false
            )
            (progressView as ProgressDialog).closeProgress()
        } else {
            finish.handler(imageURL, error)
        }
    }

}
