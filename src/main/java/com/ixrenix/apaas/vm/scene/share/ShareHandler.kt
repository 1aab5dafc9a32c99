/*
 * Handles a share action by producing an image and opening ShareDialogActivity with its path in
 * the "imagePath" extra. The target view model is looked up among the page's body view models by
 * ctrlCode, then by provider. If it implements ShareImgFileProtocol, its file is shared. Otherwise
 * a bitmap is taken from a ShareContentProviderProtocol view model or from the whole page, then
 * saved as a temporary jpg. Any exception is reported through showFailHint and yields ERROR.
 */
package com.ixrenix.apaas.vm.scene.share

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.vm.protocol.ShareImgFileProtocol
import com.ixrenix.apaas.vm.protocol.toBitmap
import java.io.File
import java.util.UUID

class ShareHandler : ActionHandler(){
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The cast expects the action to be configured with a ShareBean; any other bean throws
        // here, before the try block.
        val shareBean = actionBean as ShareBean
        try {
            if (isShareImgFile(formPage, shareBean)) {
                val file = fetchShareImgFile(formPage, shareBean)
                // When no file is produced, nothing is launched and the result is still YES.
                if (file != null && file.exists()) {
                    val intent = Intent(activity, ShareDialogActivity::class.java)
                    intent.putExtra("imagePath", file.absolutePath)
                    activity.startActivity(intent)
                }
            } else {
                val picture = getWebViewCapturePicture(formPage, shareBean)
                if (picture != null) {
                    val path = saveTempImage(picture)
                    val intent = Intent(activity, ShareDialogActivity::class.java)
                    intent.putExtra("imagePath", path)
                    activity.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            showFailHint(activity, formPage, shareBean, e)
            return ActionResult(ActionResult.Type.ERROR)
        }


        return ActionResult(ActionResult.Type.YES)
    }

    private fun getWebViewCapturePicture(
        formPage: FormPage2,
        actionBean: ShareBean
    ): Bitmap? {
        // A provider value of "__page", or neither code nor provider being set, means the whole
        // page is captured.
        if (!TextUtils.isEmpty(actionBean.provider) && "__page" == actionBean.provider) {
            return getPageScreenShot(formPage)
        }
        if (TextUtils.isEmpty(actionBean.ctrlCode) && TextUtils.isEmpty(actionBean.provider)) {
            return getPageScreenShot(formPage)
        }
        // If no view model matches, or the match does not implement ShareContentProviderProtocol,
        // the result is null and no dialog opens.
        val models = formPage.uiSet.allBodyViewModels
        var viewModel = models.find { it.code == actionBean.ctrlCode }
        if (viewModel == null) {
            viewModel = models.find { it.code == actionBean.provider }
        }
        return if (viewModel == null) null else {
            (viewModel as? ShareContentProviderProtocol)?.fetchShareContent()
        }
    }

    private fun getPageScreenShot(formPage: FormPage2): Bitmap? {
        // Without a root view model there is nothing to render, so null is returned.
        val rootViewModel = formPage.uiSet.rootViewModel ?: return null
        return rootViewModel.toBitmap()
    }

    private fun isShareImgFile(formPage: FormPage2, actionBean: ShareBean): Boolean {
        // With neither key set, exceHandler falls back to a page screenshot.
        if (TextUtils.isEmpty(actionBean.ctrlCode) && TextUtils.isEmpty(actionBean.provider)) {
            return false
        }
        val models = formPage.uiSet.allBodyViewModels
        // This is the same ctrlCode-then-provider lookup used in fetchShareImgFile and
        // getWebViewCapturePicture. They must resolve the same view model, so that the branch
        // chosen here matches the content fetched.
        var viewModel = models.find { it.code == actionBean.ctrlCode }
        if (viewModel == null) {
            viewModel = models.find { it.code == actionBean.provider }
        }
        return viewModel is ShareImgFileProtocol
    }

    private fun fetchShareImgFile(formPage: FormPage2, actionBean: ShareBean): File? {
        if (TextUtils.isEmpty(actionBean.ctrlCode) && TextUtils.isEmpty(actionBean.provider)) {
            return null
        }
        val models = formPage.uiSet.allBodyViewModels
        var viewModel = models.find { it.code == actionBean.ctrlCode }
        if (viewModel == null) {
            viewModel = models.find { it.code == actionBean.provider }
        }
        return (viewModel as? ShareImgFileProtocol)?.fetchShareFile()
    }

    private fun saveTempImage(bitmap: Bitmap): String{
        // Each capture gets a new UUID file name under IMAGEPATH, so earlier shared images are not
        // overwritten.
        var path = PathConstant.IMAGEPATH.appendPathComponet("${UUID.randomUUID()}.jpg")
        PhotoUtils.saveBitmap2file(bitmap, path)
        return path
    }
}
