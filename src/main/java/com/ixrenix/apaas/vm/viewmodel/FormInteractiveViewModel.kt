/*
 * View model for a form control backed by a web page. It creates a FormInteractiveView and sets
 * pull-to-refresh from the model's refreshable flag. Bound data arrives through updateControlValue
 * or updateValue; both lead to updateView, which turns the value into JSON and hands it to the
 * view with a URL read from an internal key. Calls from the page go through callEvent, which turns
 * its JSON parameters into in-memory data items, runs the configured handler and then tells the
 * page it has finished. It also gives the page the account details as JSON, the local page path to
 * load and a bitmap capture for sharing.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.vm.model.widget.FormInteractiveBean
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.widget.view.webview.FormInteractiveView

class FormInteractiveViewModel : FormControlViewModel(), ShareContentProviderProtocol , ComplexValueProtocol, FormInteractiveView.EventCallBack{

    /**
     * Set once release has stopped the view, so a second release call does not call stopTheWorld
     * again.
     */
    private var hasStop = false

    //运行时存放的内部key ，外界不可以修改
    private val internalKey = "__interactive_key"

    public override fun clone(): Any {
        return super.clone()
    }

    private val theModel: FormInteractiveBean
        get() = model as FormInteractiveBean

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormInteractiveView(context, this)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        val formInteractiveView = (formViewBehavior as FormInteractiveView)

        // Only the exact string "1" turns refresh on; null or any other value closes it.
        if ("1" == this.theModel.refreshable){//下拉刷新属性取自配置
            formInteractiveView.openRefreshListener()
        }else{
            formInteractiveView.closeRefresh()
        }

        formInteractiveView.setViewObservable(this)
    }

    /**
     * Looks up the handler bean for the trigger and wraps each entry of data as a MemoryVM named
     * by its key. It then runs the event, and the completion callback calls onComplete whatever
     * the success flag is.
     */
    private fun execCallEvent(eventTrigger: String?, data: Map<String, Any?>?, onComplete: FormInteractiveView.EventCallBackComplete?) {
        val eventTriggerBean = getEvent(eventTrigger)
        if ((eventTriggerBean == null || TextUtils.isEmpty(eventTriggerBean.handler))) {
            onComplete?.onComplete()
        }
        val datasList: MutableList<DataVM> = mutableListOf()
        // Null data yields an empty item list.
        for (key in data?.keys ?: setOf()) {
            datasList.add(MemoryVM(key, data?.get(key)))
        }
        // 事件执行完成后通知页面
        execEvent2(eventTriggerBean, datasList, object : EventCompletionCallback {
            override fun handler(success: Boolean) {
                onComplete?.onComplete()
            }
        })
    }


    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        updateView(value)
    }

    override fun updateValue(values : UpdateValue , setterMixture: SetterMixture?) {
        // With no setter mixture the empty key name is used to fetch the meta value.
        val keyName = setterMixture?.keyName ?: ""
        updateView(values.fetchMetaValue(keyName))
    }

    /**
     * A map supplies the URL from its own internal key; a list supplies it from its first element.
     * In both cases the whole structure is serialized. For example,
     * {"__interactive_key":"a.html","n":1} refreshes with URL "a.html" and JSON that still
     * contains both entries.
     */
    private fun updateView(value: Any?) {

        var webUrl      : String? = null
        var webValue    : Any? = null
        val updataValue = UpdateValue(value)
        if (updataValue.dataIsMap()) {
            webUrl      = updataValue.convertToMap()?.get(internalKey) as? String
            webValue    = updataValue.convertToMap()
        }

        if (updataValue.dataIsList()) {
            webValue    = updataValue.convertToList()
            val list    = updataValue.convertToList()
            if (list != null && list.isNotEmpty()) {
                val map = list[0]
                webUrl = map[internalKey] as? String
            }
        }

        // A value that is neither a map nor a list reaches the view as an empty JSON string with a
        // null URL.
        val json = if (webValue != null) Gson().toJson(webValue) else ""
        (behavior as? FormInteractiveView)?.refresh(json, webUrl)
    }


    /* 界面事件相关 */
    override fun onRefresh(onComplete: FormInteractiveView.EventCallBackComplete) {//下拉刷新
        // Pull-to-refresh runs the "onrefresh" event with no data.
        execCallEvent("onrefresh", null , onComplete)
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun release() {
        super.release()
        if (!hasStop) {
            if (behavior != null) {
                (behavior as FormInteractiveView).stopTheWorld()
                hasStop = true
            }
        }
    }

    //webview调用native的方式
    override fun callEvent(
        trigger: String,
        params: Any?,
        onComplete: FormInteractiveView.EventCallBackComplete
    ) {
        // Null, empty or the literal "undefined" from the page all count as no parameters.
        if (params == null || params.toString() == "" || params.toString() == "undefined"){
            execCallEvent(trigger, null,onComplete)
        }else{
            val dataJson = params.toString()
            // The parameter string is read as a JSON object whose top-level keys become the event
            // data.
            val obj = Gson().fromJson(dataJson, JsonElement::class.java)

            val map = mutableMapOf<String, Any>()
            obj.asJsonObject.keySet().forEach {
                val value = obj.asJsonObject[it]
                // Primitives are flattened to strings, so 5 becomes "5" and true becomes "true".
                // Nested objects and arrays stay as JsonElement.
                if (value.isJsonPrimitive) {
                    map[it] = value.asString
                } else {
                    map[it] = value
                }
            }
            execCallEvent(trigger, map,onComplete)
        }
    }
    override fun getUserInfo(): String {
        // Without a logged-in account the page receives an empty string instead of JSON.
        return UserInfo.accountInfo?.let {
            JsonObject().apply {
                addProperty("accountCode",      it.accountCode)//用户账号编码
                addProperty("userinfoName",     it.userInfoName)//用户名
                addProperty("userinfoID",       it.userInfoID)//用户id
                addProperty("tenantName",       it.tenantName)// 租户名称
                addProperty("tenantCode",       it.tenantCode)// 租户编码
                addProperty("orgName",          it.orgName)// 所属部门名称
                addProperty("orgCode",          it.orgCode)//所属部门编码
                addProperty("positionID",       it.positionID)// 当前岗位id
                addProperty("positionName",     it.positionName)// 当前岗位名称
                addProperty("mbCode",           it.mbCode)// 终端编码
                addProperty("refpositionID",    it.refPositionID)//关联岗位id
                addProperty("token",            it.token)//当前账号token标识
            }.toString()
        }.orEmpty()
    }


    private val defaultUrl = "file:///android_asset/TestWebContent/page.html"

    /**
     * With filesDir "/data/x/files", user id "u1" and topic "demo", the result is
     * "file:/data/x/files/u1/resFiles/demo/page.html". A null or empty topic falls back to the
     * bundled asset page.
     */
    override fun getLoadUrl(context: Context): String {
        val loadUrl = if (!theModel.topic.isNullOrEmpty()) {
            "${"file:" + context.filesDir}/${UserInfo.userUniqueID}/resFiles/${theModel.topic}/page.html"
        } else {
            defaultUrl
        }
        return loadUrl
    }

    override fun fetchShareContent(): Bitmap? {
        // Returns null when the behavior is not a FormInteractiveView or has no web view.
        val webView = (behavior as? FormInteractiveView)?.getWebView() ?: return null
        return (behavior as FormInteractiveView).getWebViewCapture(context,webView)
    }
}
