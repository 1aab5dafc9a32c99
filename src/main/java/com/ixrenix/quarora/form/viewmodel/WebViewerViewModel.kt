/*
 * Shows web content for a form control inside a FormWebViewer and answers value, share and upload
 * requests for it. setModel copies the bean's settings, initView builds the viewer, and
 * viewDidLoad fires "onload" and then loadContent. updateValue either replaces the base url string
 * or stores query and body maps, then rebuilds the url and reloads. In "content" mode the value
 * may be an http url, WebViewFile JSON that is read locally or downloaded, or other content handed
 * to parseLoadMode. fetchValue("screenshot") stores the screenshot that fetchUploadFileInfo later
 * reports, so that call must come first.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFile
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownloader
import com.ixrenix.quarora.form.model.WebViewerBean
import com.ixrenix.quarora.webview.MyWebView
import com.ixrenix.quarora.webview.form.FormWebViewer
import java.io.File

class WebViewerViewModel : FormControlViewModel(), SimpleValueProtocol,
    ShareContentProviderProtocol, FileTakerProtocol {
    companion object {
        private const val TAG = "WebViewerViewModel"
    }

    private val webViewFileDownloader: WebViewFileDownloader = QuaroraWidgetModelManager.webViewFileDownloader

    /**
     * Set only by fetchValue with component "screenshot"; until then fetchUploadFileInfo returns
     * an empty list.
     */
    private var screenShotValue: FormWebViewer.ScreenShotValue? = null

    private var displaymode: String? = null
    private var flex: String? = null
    private var value: String? = null
    private var hasToken = false
    /**
     * Both are set only by updateValue with a Map; bodyParams holds the already serialized body
     * string.
     */
    private var queryParams: Map<String, Any>? = null
    private var bodyParams: String? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(value: ControlBean) {
        super.setModel(value)
        val model = value as WebViewerBean
        displaymode = model.displayMode
        flex = model.flex
        this.value = model.value
        // Any other value, including null, leaves the token off.
        hasToken = model.hasToken == "1"
        if (displaymode == "content") {//显示模式为内容时,flex设为1
            flex = "1"
        }
    }

    private fun getModel(): WebViewerBean = model as WebViewerBean

    override fun initView(context: Context): FormViewBehavior<*> {
        val inflateView =
            FormWebViewer(context)
        inflateView.Builder().setTitle(title).setType(type).setDisplayMode(displaymode)
            .setRequire(!TextUtils.isEmpty(required) && "1" == required)
            .setVMCallBack(jsVmCallback)
        return inflateView
    }

    /**
     * Property initializers run at construction, so this object exists before initView passes it
     * to the viewer; it exposes the form callback and this control's code and name.
     */
    private val jsVmCallback = object : MyWebView.VMCallback {
        override fun getOriginCallback(): FormViewModelCallback = formViewModelCallback
        override fun getVMCode(): String = code
        override fun getVMName(): String = name
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        val webViewer = formViewBehavior as FormWebViewer
        // The "onload" event runs before the dynamic view is generated and the content loaded; the
        // observer is registered last.
        execEvent("onload")
        webViewer.generateDynamicView()
        loadContent()
        webViewer.setViewObservable(this)
    }

    override fun onVMBackPressed(): Boolean {
        return if (null != behavior) {
            (behavior as FormWebViewer).onVMBackPressed()
        } else super.onVMBackPressed()
    }

    /**
     * Throws if setModel left flex null and the display mode is not "content".
     */
    override fun getFlex(): String = flex!!

    private fun generateUrl(queryParams: Any?): String {
        if (TextUtils.isEmpty(value)) return ""
        var dstUrl = value ?: ""
        if (dstUrl.startsWith("http") && hasToken) {
            if (!dstUrl.contains("token=")) {
                if (!dstUrl.contains("?")) dstUrl += "?"
                if (!dstUrl.endsWith("?")) dstUrl += "&"
                dstUrl += "token=${TokenStore.token}"
            }
        }

        if (queryParams is Map<*, *> && queryParams.size > 0) {
            // combineString may remove "token" from this map, which is the same object stored in
            // queryParams.
            return combineString(dstUrl, queryParams as HashMap<String, Any>)
        }
        return dstUrl
    }

    private fun combineString(url: String?, queryMap: HashMap<String, Any>): String {
        var dstUrl = url ?: ""
        // 已启用token或url里已有token时,去掉参数里的token
        if (hasToken || dstUrl.contains("token=")) {
            queryMap.remove("token")
        }
        val stringList = ArrayList<String>()
        val iterator = queryMap.iterator()

        // Keys and values are URL-encoded, e.g. url "a?x=1" with {b=2} gives "a?x=1&b=2"; an
        // empty map leaves the url unchanged.
        if (queryMap.size > 0) {
            if (!dstUrl.contains("?")) dstUrl += "?"
            if (!dstUrl.endsWith("?")) dstUrl += "&"
            while (iterator.hasNext()) {
                val next = iterator.next()
                stringList.add("${Uri.encode(next.key)}=${Uri.encode("${next.value}")}")
            }

            dstUrl += stringList.joinToString(separator = "&")
        }


        return dstUrl
    }

    // 得到的是json格式的body,取出有效值
    private fun getFilterBodyParams(bodyMap: Map<String, Any>?): String {
        // More than one key is serialized whole; a single key of "" or "null" is unwrapped, e.g.
        // {"": {a="1"}} gives "a=1" when the bean is not JSON type (combineString returns "?a=1"
        // and the prefix is stripped), and {"a":"1"} when it is.
        if (bodyMap == null || bodyMap.isEmpty()) return ""
        val gson = Gson()
        if (bodyMap.size != 1) {
            return gson.toJson(bodyMap)
        }
        for (key in bodyMap.keys) {
            // key为空或为"null"时,取出其对应的值
            if (key == "" || key == "null") {
                // 非json类型且值为Map时,拼接成参数串
                return if (!getModel().isJsonType && bodyMap[key] is Map<*, *>) {
                    combineString(null, bodyMap[key] as HashMap<String, Any>).removePrefix("?")
                } else {
                    // 否则转为json
                    gson.toJson(bodyMap[key])
                }
            }
        }
        return gson.toJson(bodyMap)
    }

    private fun loadContent() {
        // The url is built before the behavior check, so an update that arrives before the view
        // exists loads nothing; viewDidLoad calls this again later.
        val dstUrl = generateUrl(queryParams)
        if (behavior == null) return
        if (displaymode == "content") {
            val formWebViewer = behavior as FormWebViewer
            if (TextUtils.isEmpty(dstUrl)) return
            // http urls go straight to a request and are never checked as WebViewFile JSON.
            if (dstUrl.startsWith("http")) {
                handleRequest(dstUrl)
                return
            }
            // Any non-http value that starts with "{" and contains "source", "datetime" and
            // "storage" is parsed as WebViewFile JSON.
            if (isWebViewFile(dstUrl)) {
                parseWebViewFileAndLoadData(formWebViewer, dstUrl)
                return
            }
            formWebViewer.parseLoadMode(dstUrl)
            formWebViewer.loadWebContent()
        } else {
            // In modes other than "content", every non-empty url is requested, even when it is not
            // http.
            handleRequest(dstUrl)
        }
    }

    private fun handleRequest(dstUrl: String) {
        if (TextUtils.isEmpty(dstUrl)) return
        val webViewer = behavior as FormWebViewer
        // POST is used only when methodType is exactly "post"; bodyParams stays null if no Map
        // update has arrived.
        webViewer.setRequest(
            dstUrl,
            bodyParams,
            "post" == getModel().methodType
        )
        webViewer.loadWebContent()
    }

    override fun updateValue(value: Any?, setterPropertyMixture: SetterPropertyMixture?) {
        updateValue(value)
    }

    override fun fetchValue(getterPropertyMixture: GetterPropertyMixture?): String? {
        // A null mixture gives an empty component, which returns the stored value.
        val component = getterPropertyMixture?.component ?: ""
        return fetchValue(component)
    }

    // 以下是 ShareContentProviderProtocol 的协议方法
    override fun fetchShareContent(): Bitmap? {
        return (behavior as? FormWebViewer)?.getWebView()?.let {
            getWebViewBitmap(
                it
            )
        }
    }


    /**
     * Measuring with UNSPECIFIED lets the view report its full content size, and the bitmap
     * matches it at 4 bytes per pixel, e.g. 1080 by 5000 needs 21,600,000 bytes.
     */
    private fun getWebViewBitmap(webView: WebView): Bitmap { //按内容完整尺寸绘制WebView
        webView.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        webView.layout(0, 0, webView.measuredWidth, webView.measuredHeight)
        webView.isDrawingCacheEnabled = true
        webView.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(
            webView.measuredWidth, webView.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val paint = Paint()
        canvas.drawBitmap(bitmap, 0f, webView.measuredHeight.toFloat(), paint)
        // Draws the laid-out WebView onto the canvas backed by the returned bitmap.
        webView.draw(canvas)
        return bitmap
    }

    private fun updateValue(value: Any?) {
        // A Map update replaces both the query and the body: a missing "query" gives null and a
        // missing "body" gives an empty string. A String replaces only the base url, and any other
        // type just reloads.
        if (value is Map<*, *>) {
            value as Map<String, Any>
            queryParams = value["query"] as Map<String, Any>?
            bodyParams = getFilterBodyParams(value["body"] as Map<String, Any>?)
        } else if (value is String) {
            this.value = value
        }
        loadContent()
    }

    private fun fetchValue(component: String?): String? {
        if (TextUtils.isEmpty(component)) {
            return value
        }
        // Returns the toString of the viewer's bitmapFromWebview, or an empty string when there is
        // no behavior.
        if (component == "screenshot") {
            var path = ""
            behavior?.let {
                // Kept so that fetchUploadFileInfo can later report this screenshot.
                screenShotValue = (behavior as FormWebViewer).screenShotValue
                path = (behavior as FormWebViewer).bitmapFromWebview.toString()
            }
            return path
        }
        return value
    }

    // 以下是 FileTakerProtocol 的协议方法
    override fun fetchUploadFileInfo(): MutableList<UploadFileInfo> {
        val list = ArrayList<UploadFileInfo>()
        // At most one entry is returned, built from createtime and localPath, with an empty string
        // for a null field.
        screenShotValue ?: return list
        return list.apply {
            add(
                UploadFileInfo(
                    screenShotValue?.createtime ?: "", screenShotValue?.localPath ?: ""
                )
            )
        }
    }


    private fun isWebViewFile(json: String?): Boolean {
        if (json.isNullOrEmpty()) return false
        // A substring check only: the trimmed text must start with "{" and contain all three words
        // anywhere, with no parsing.
        return json.trim().startsWith("{") && json.contains("source") && json.contains("datetime") && json.contains("storage")
    }

    private fun parseWebViewFileAndLoadData(formWebViewer: FormWebViewer, json: String?) {
        if (json.isNullOrEmpty()) return
        val webViewFile: WebViewFile =
            Gson().fromJson<WebViewFile>(json, object : TypeToken<WebViewFile>() {}.type)
        //查找本地是否有文件
        if (webViewFileDownloader.checkExist(webViewFile)) {
            val fileName = PathConstant.ATTACHMENT + "/" + webViewFile.source
            formWebViewer.parseLoadMode(FileUtil.getFileContent(File(fileName)))
            formWebViewer.loadWebContent()
        } else {
            // The download needs context to be an Activity; the callback receives the file and
            // viewer to finish loading.
            webViewFileDownloader.downLoad(
                context as Activity, webViewFile,
                WebViewFileDownloadCallBack(webViewFile, formWebViewer)
            )
        }

    }


}
