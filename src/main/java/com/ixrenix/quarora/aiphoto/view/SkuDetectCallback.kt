/*
 * Receives the SKU detection HTTP reply; both outcomes close the progress dialog first. A
 * non-empty reply is parsed as JSON and given isFake and the watermark description, then stored as
 * view.value.detectResult. An htmlOpenType of "1" sends the value to the upload listener's detail
 * page. "2" has the SDK preview it locally. Any other value stops there.
 */
package com.ixrenix.quarora.aiphoto.view

import android.app.Activity
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.quarora.widget.AIHandlePhotoService
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.HttpRequestCallback
import org.json.JSONException
import org.json.JSONObject

class SkuDetectCallback(private val pd: ProgressDialog, private val view: AIPhotoImageView) :
    HttpRequestCallback<String> {

    override fun onFailure(exception: AIException?) {
        pd.closeProgress()
        // A failure with a null exception closes the dialog but shows no message.
        if (exception != null) {
            TipDialog.showError(view.context as Activity, "无法请求到AI识别结果")
        }
    }

    override fun onResponse(result: String?) {
        pd.closeProgress()
        if (result.isNullOrEmpty()) {
            TipDialog.showInfo(view.context as Activity, "AI识别结果为空")
            return
        }
        // Kept as the fallback detectResult, used only when the reply fails to parse as JSON.
        val detectResult: String? = view.modifyAIDetectResult(result)
        view.value?.controlType = view.parentTitle
        // Stays null if the JSONObject constructor throws, which selects the fallback below. If
        // put throws after parsing succeeds, the partly extended object is still stored.
        var jsonResult: JSONObject? = null
        try {
            jsonResult = JSONObject(result)
            jsonResult.put("isFake", view.value?.isFake)
            jsonResult.put(
                "watertmep",
                AIHandlePhotoService.getWaterMarkDes(view.value, view.waterMarkHandler)
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (jsonResult != null)
            view.value?.detectResult = jsonResult.toString()
        else
            view.value?.detectResult = detectResult
        // 跳转图片详情页面自行查看
        if (view.htmlOpenType == "1") {
            view.aiPhotoUploadListener?.jumpPhotoDetail(view.value)
        } else if (view.htmlOpenType == "2") {
            // 客户端本地打开html预览
            XwAiSdk.getInstance().reviewDetectResult(
                view.mContext as Activity, if (view.waterMarkHandler != null) view.waterMarkHandler
                    ?.makeWaterMark() else "", view.value?.detectResult
            )
        }
    }
}
