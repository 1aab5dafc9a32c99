/*
 * Handles the outcome of the album fake-photo check. presentProgressView creates the progress
 * dialog and dismissProgressView closes it. completionHandler shows an alert on an error or a
 * missing result; otherwise it stamps the result with loactionPath and reads detectData as the
 * fake verdict. A fake verdict asks the user through TipDialog, and AlbumDetectButtonHandler
 * continues on a positive answer. A non-fake verdict goes straight to suspectSkuDetect.
 */
package com.ixrenix.quarora.aiphoto.view

import android.app.Activity
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import net.dalrezo.aidetect.bean.AIDetectResult
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.AIFakeDetectCallback2

class AlbumRealDetectCallback(
    private val activity: Activity,
    private val view: AIPhotoImageView,
    private val loactionPath: String
) :
    AIFakeDetectCallback2 {

    override fun dismissProgressView(progressView: Any?) {
        (progressView as ProgressDialog).closeProgress()
    }

    override fun completionHandler(result: AIDetectResult<*>?, error: AIException?) {
        if (error != null) {
            // The error branch needs a non-null message; a result, when given, marks the thumbnail
            // as not fake.
            ExceptionAlert.show(activity, error as Exception, error.message!!)
            result?.let { view.refreshThumbView(it, false) }
            return
        }
        if (result == null) {
            ExceptionAlert.show(
                activity, Exception("没有获取到有效的AI识别结果"), "没有获取到有效的AI识别结果"
            )
            return
        }
        result.imagePath = loactionPath;
        // detectData must be a Boolean here; any other type makes this cast throw.
        val isFake: Boolean = result.detectData as Boolean
        if (isFake) {
            TipDialog.showAsk(
                activity, "疑似翻拍照片，是否使用？", AlbumDetectButtonHandler(view, result)
            )
        } else {
            val finaleType = view.finaleType
            if (finaleType != null) {
                view.suspectSkuDetect(finaleType, result)
            }
        }
    }

    override fun presentProgressView(anchorActivity: Activity?): Any {
        // Ignores anchorActivity and always anchors the dialog to the constructor's activity.
        return ProgressDialog(activity, "检查中，请稍候")
    }

}
