/*
 * Once an upload yields its URL, this requests the SKU result for the type held in the shared
 * reference, with SkuDetectCallback handling the reply.
 */
package com.ixrenix.quarora.aiphoto.view

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import kotlin.jvm.internal.Ref
import net.dalrezo.aidetect.XwAiSdk

class ImageUrlHandler(
    private val type: Ref.ObjectRef<String>,
    private val view: AIPhotoImageView,
    private val pd: ProgressDialog
) : (String) -> Unit {

    override fun invoke(imageURL: String) {
        // Drops everything from the last dot: "shelf.jpg" becomes "shelf".
        val name: String = view.value!!.fileName.substring(
            0, view.value!!.fileName.lastIndexOf(".")
        )
        XwAiSdk.getInstance().findSKUResult(type.element, imageURL, name, SkuDetectCallback(pd, view)
        )
    }

}
