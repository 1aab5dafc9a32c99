/*
 * Backs a scanner field on a form: it opens the scanner, records each scanned code, maps codes to
 * configured key/text options and reports the field value as a JSON array string. A scan runs from
 * scanClick through handleScanResult, which may open or fetch a URL first, to doResult. doResult
 * updates scanResult (every accepted code) and scanMemory (what is shown and read back), then
 * builds the per-scan tip list. Values set from outside enter through updateValue→updateView and
 * leave through fetchValue→packUpValue. The options come from the model in setModel and are
 * replaced by updateOption2→updateData, and isFlag carries the last scan's outcome into the
 * autoLinkUrl "1" path.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.zxing.extra.ScanCaptureResultDelegate
import com.ixrenix.apaas.app.R
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.scancode.ScanCode
import com.ixrenix.quarora.form.model.FormScannerBean
import com.ixrenix.quarora.form.model.scanner.ScannerOptionValue
import com.ixrenix.quarora.form.view.FormScannerView
import com.ixrenix.quarora.http.HttpRequest
import com.ixrenix.quarora.http.HttpRequestCallBack
import com.ixrenix.quarora.util.ApaasUtils
import com.ixrenix.quarora.webview.activity.WebViewerActivity
import java.util.concurrent.CountDownLatch

class FormScannerViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol,
    ConstraintCheckProtocol, FormScannerView.FormScannerClickListener  {

    /**
     * 真实的扫描结果
     */
    private val scanResult: MutableList<String> = mutableListOf()

    /**
     * 代替scanResult用于显示和对外取值用
     */
    private var scanMemory: MutableList<String> = mutableListOf()

    /**
     * 选项list
     */
    private var options: List<ScannerOptionValue>? = null

    /**
     * Delegates to the base clone with no extra copying, so a clone is shallow.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Unchecked cast: any access throws ClassCastException if the bound model is not a
     * FormScannerBean.
     */
    private val TheModel: FormScannerBean
        get() = model as FormScannerBean

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val theModel: FormScannerBean = model as FormScannerBean
        // An empty options list is stored as null, so "no options" here means codes are kept raw,
        // without key/text mapping.
        options = if (theModel.options.size > 0) theModel.options else null
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormScannerView.FormScannerBuilder()
            .setContext(context)
            .setTitle(title)
            .setReadonly(isReadonly)
            .setRequire(isRequired)
            .setViewStyle(viewStyle)
            .setUIMode(mode)
            .create()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // Rebuilds the reused view and attaches scannerCallBack, so list changes made in the view
        // flow back into scanMemory; the cast fails if the behaviour is not a FormScannerView.
        val view = FormScannerView.FormScannerBuilder()
            .setTitle(title)
            .setReadonly(isReadonly)
            .setRequire(isRequired)
            .setViewStyle(viewStyle)
            .setUIMode(mode)
            .setScannerCallBack(scannerCallBack)
            .viewReuse(formViewBehavior as FormScannerView)
        view.setScannerClickListener(this)
        view.setViewObservable(this)
    }

    override fun viewWillDisplay() {
        // execOnLoad2 runs only while the view has not yet been displayed.
        if (isViewDisplay) return
        execOnLoad2()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Null becomes "", which updateView ignores, so a null value leaves the current list
        // unchanged.
        val str = if (value == null) "" else value.toString() + ""
        updateView(str)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // A missing mixture or component yields "", which packUpValue treats the same as "key".
        val component: String = if (propertyMixture == null) {
            ""
        } else {
            propertyMixture.component ?: ""
        }
        return packUpValue(component)
    }

    override fun updateOption2(setter: SetterMixture?, value: UpdateValue?) {
        // The converted option rows are cast without checking to a list of maps.
        updateData(setter?.properties, convertOption(setter, value) as List<Map<String, Any>>)
    }

    fun updateView(value: String) {
        // Empty input, or no bound view yet, changes nothing.
        if (TextUtils.isEmpty(value) || behavior == null) return
        var str = value.replace("[", "")
            .replace("]", "")
            .replace("\"", "")
        if (str.contains(",")) {
            // Splits the raw value and strips brackets and quotes from each part, e.g. ["a","b"]
            // gives a and b.
            val split = value.split(",")
            val list = mutableListOf<String>()
            for (part in split) {
                val item = part.replace("[", "")
                    .replace("]", "")
                    .replace("\"", "")
                list.add(item)
            }
            scanMemory.clear()
            scanMemory.addAll(list)
        } else {
            str = str.replace("[", "").replace("]", "").replace("\"", "")
            scanMemory.clear()
            scanMemory.add(str)
        }
        // Only the view is refreshed here; the stored list is replaced, not merged.
        behavior.refresh(FormViewData(scanMemory))

    }

    /**
     * 获取值
     *
     * @param component
     * @return
     */
    private fun packUpValue(component: String): String {
        val v = Gson()
        val resultSet1: MutableList<String> = mutableListOf()
        for (i in 0 until scanMemory.size) {
            // Displayed entries may be "text key", so everything after the first space is the key,
            // e.g. "Apple A1" → "A1"; with no space indexOf gives -1 and the whole entry is kept.
            val str = scanMemory[i].substring(
                scanMemory[i].indexOf(" ") + 1,
                scanMemory[i].length
            )
            when (component) {
                "text" -> {
                    // "text" yields the text of every option whose key equals the entry, and
                    // nothing at all when there are no options.
                    if (options.isNullOrEmpty()) continue
                    for (j in options!!.indices) {
                        val text = options!![j].text
                        if (str == options!![j].key) {
                            resultSet1.add(text)
                        }
                    }
                }

                "key", "value", "" -> {
                    // Without options the full stored entry is returned; with options, only
                    // entries matching an option key yield that key.
                    if (options.isNullOrEmpty()) {
                        resultSet1.add(scanMemory[i])
                    } else {
                        for (j in options!!.indices) {
                            val key = options!![j].key
                            if (str == options!![j].key) {
                                resultSet1.add(key)
                            }
                        }
                    }
                }

                else -> {}
            }
        }
        // Any other component adds nothing, so the result is "[]".
        return if (resultSet1.size > 0) {
            val array = JsonArray()
            for (strx in resultSet1) {
                array.add(strx)
            }
            if (array.size() > 0) {
                array.toString()
            } else {
                v.toJson(resultSet1)
            }
        } else {
            v.toJson(resultSet1)
        }
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(
            isLegal, msg
        )
    }

    override fun scanClick(v: View?) {
        val activity = activity
        // Without a hosting activity the click does nothing.
        if (activity != null) {
            ScanCode.open(activity, object : ScanCaptureResultDelegate {
                override fun handleScanResult(result: String?): List<String> {
                    // Returning an empty list records nothing, when no view is bound or the scan
                    // is empty.
                    if (behavior == null) return emptyList()
                    if (TextUtils.isEmpty(result)) return emptyList()
                    result!!
                    // Codes that are not http(s) URLs, or an empty autoLinkUrl, are only recorded.
                    if (!result.isHttpUrl() || TheModel.autoLinkUrl == "") return doResult(result)
                    if (TheModel.autoLinkUrl == "1") {
                        // doResult must run first: it sets isFlag, which decides whether the URL
                        // is opened.
                        val doResult = doResult(result)
                        // The web page opens only when the scan was not flagged as unmatched or
                        // repeated.
                        if (!isFlag) {
                            startSkipActivity(context, result)
                            return doResult
                        } else {
                            return doResult
                        }
                    }
                    // Only "2" reaches the fetch below; any other value just records the code.
                    if (TheModel.autoLinkUrl != "2") return doResult(result)
                    // handleScanResult blocks on this latch until the GET callback fires; a
                    // response body replaces the URL as the recorded value, a failure keeps the
                    // URL.
                    val queryCountDownLatch = CountDownLatch(1)
                    var h5Context = result
                    HttpRequest.getRequest(
                        null,
                        result,
                        object : HttpRequestCallBack {
                            override fun onResponse(response: String) {
                                h5Context = response
                                queryCountDownLatch.countDown()
                            }

                            override fun onFailure(e: Exception) {
                                queryCountDownLatch.countDown()
                            }
                        }
                    )
                    // 等待请求返回，成功时用响应内容替换扫描结果
                    queryCountDownLatch.await()
                    return doResult(h5Context)
                }

                override fun isContinueScan(): Boolean {
                    // Continuous scanning is on only when the model's continuous flag is exactly
                    // "1".
                    return "1" == TheModel.continuous
                }
            })
        }
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        // The base class handles the property first, then titlecolor is also passed to the view.
        if (key == "titlecolor") {
            setTitlecolor(value)
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormScannerView)?.setTitlecolor(titlecolor)
    }

    private fun String.isHttpUrl() : Boolean {
        if (this.isBlank()) return false
        // A plain prefix test: any string beginning with "http" counts, which already includes
        // "https".
        return startsWith("http") || startsWith("https")
    }

    private fun startSkipActivity(context: Context, url: String) {
        if (url.isBlank()) return
        try {
            val intent = Intent(context, WebViewerActivity::class.java)
            val bundle = Bundle()
            // The viewer receives the URL as "value" and an empty "title", wrapped in a Bundle
            // under "params".
            bundle.putString("value", url)
            bundle.putString("title", "")
            intent.putExtra("params", bundle)
            context.startActivity(intent)
        } catch (e: Exception) {
            // A failed launch is logged and the user is asked by toast to scan again.
            e.printStackTraceAndLog()
            TipDialog.showToast(translate("页面跳转失败，请重新扫码！"), context)
        }
    }

    /**
     * 扫描结果的返回值处理
     *
     * @param tempResult
     */
    private fun doResult(tempResult: String) : List<String> {
        var labels : List<String>
        // Every scan, repeated or not, is wrapped in valueWillChange/valueDidChange.
        valueWillChange()
        if ("1" == TheModel.showresult) {
            // 每次扫后清空
            if ("1" == TheModel.momentary) {
                // With momentary set, each scan replaces the displayed list instead of adding to
                // it.
                scanMemory.clear()
            }

            val isRepeat: Boolean
            // A repeat is stored in neither list, but it still produces tips with the repeat
            // message.
            if ("1" == TheModel.uniquecheck) {
                if (uniqueCheck(tempResult)) {
                    isRepeat = true
                } else {
                    addScanResult2ScanMemory(tempResult)
                    scanResult.add(tempResult)
                    isRepeat = false
                }
            } else {
                addScanResult2ScanMemory(tempResult)
                scanResult.add(tempResult)
                isRepeat = false
            }
            labels = getOptionTipsList(tempResult, if (isRepeat) 1 else 0)
            // Only this shown-result mode refreshes the view.
            behavior.refresh(FormViewData(scanMemory))
        } else {
            val isRepeat: Boolean
            if ("1" == TheModel.uniquecheck) {
                if (uniqueCheck1(tempResult)) {
                    isRepeat = true
                } else {
                    // Here momentary clears scanResult only when the code is accepted, so a repeat
                    // keeps the previous list.
                    if ("1" == TheModel.momentary) {
                        scanResult.clear()
                    }
                    scanResult.add(tempResult)
                    isRepeat = false
                }
            } else {
                if ("1" == TheModel.momentary) {
                    scanResult.clear()
                }
                scanResult.add(tempResult)
                isRepeat = false
            }
            labels = getOptionTipsList(tempResult, if (isRepeat) 1 else 0)
            // Assigns the same list object, so later changes to scanMemory, such as from
            // scannerCallBack, also change scanResult.
            scanMemory = scanResult
        }
        valueDidChange()
        return labels
    }

    private fun uniqueCheck(key: String) : Boolean {
        // Substring match: "12" counts as a repeat when "A 123" is stored.
        return scanMemory.firstOrNull { it.contains(key) } != null
    }

    //对应 showresult 不为 "1" 时的唯一性扫描校验，因为他没有页面显示，所以另外一个函数去校验
    private fun uniqueCheck1(key: String) : Boolean {
        // Same substring rule, applied to scanResult because nothing is displayed in this mode.
        return scanResult.firstOrNull { it.contains(key) } != null
    }

    /**
     * 添加到scanMemory中，显示中用
     *
     * @param key
     */
    private fun addScanResult2ScanMemory(key: String) {
        val optionText = getMatchOptionText(key)
        // With options, only a code whose option has non-empty text is displayed, as "text key";
        // unmatched codes are dropped.
        if (!options.isNullOrEmpty() && optionText.isNotEmpty()) {
            scanMemory.add("$optionText $key")
        }
        // Raw codes are stored only when there are no options.
        if (!options.isNullOrEmpty()) return
        scanMemory.add(key)
    }

    /**
     * 获取option中匹配到text
     *
     * @param key
     * @return
     */
    private fun getMatchOptionText(key: String) : String {
        var text = ""
        if (options.isNullOrEmpty()) return ""
        for (`val` in options!!) {
            // No break: if keys repeat, the last matching option's text wins.
            if (`val`.key == key) {
                text = `val`.text
            }
        }
        return text
    }

    /**
     * 获取提示list 当有多个扫描项时需提示，每个扫描项的情况
     *
     * @param key
     * @param status
     * @return
     */
    private fun getOptionTipsList(key: String, status: Int) : List<String> {
        val resultSet1: MutableList<String> = mutableListOf()
        // The tips have the form [key, text, message]; a non-null but empty options list still
        // takes this branch, so every code is reported as unmatched.
        if (options != null) {
            var isMatched = false
            for (`val` in options!!) {
                if (`val`.key != null && `val`.key == key) {
                    resultSet1.add(0, `val`.key)
                    resultSet1.add(1, `val`.text)
                    isMatched = true
                    break
                }
            }
            // An unmatched code gets the unable-scan message and sets isFlag, which blocks the
            // auto-open in the "1" mode.
            if (!isMatched) {
                resultSet1.add(0, key)
                resultSet1.add(1, "")
                resultSet1.add(2, translate(ApaasUtils.getResourcesString(R.string.unable_scan)))
                isFlag = true
                return resultSet1
            }
            // Status 1 (repeat) adds the repeat message and sets isFlag; status 0 clears it.
            when (status) {
                0 -> {
                    resultSet1.add(2, "")
                    isFlag = false
                }

                1 -> {
                    resultSet1.add(2, translate(ApaasUtils.getResourcesString(R.string.scan_repeat)))
                    isFlag = true
                }

                else -> {}
            }
        } else if (scanResult.isNotEmpty()) {
            // Without options the key is compared exactly against scanResult, which already holds
            // it after an accepted scan.
            var isHasOption = false
            for (str in scanResult) {
                if (key == str) {
                    resultSet1.add(0, key)
                    resultSet1.add(1, "")
                    isHasOption = true
                    break
                }
            }

            if (isHasOption) {
                when (status) {
                    0 -> {
                        resultSet1.add(2, "")
                        isFlag = false
                    }

                    1 -> {
                        resultSet1.add(2, translate(ApaasUtils.getResourcesString(R.string.scan_repeat)))
                        isFlag = true
                    }

                    else -> {}
                }
            } else {
                resultSet1.add(0, key)
                resultSet1.add(1, "")
                resultSet1.add(2, "")
                isFlag = false
            }
        } else {
            // No options and nothing scanned returns an empty tip list.
            isFlag = false
        }
        return resultSet1
    }


    /**
     * True after the last scan was unmatched or repeated; read only by the autoLinkUrl "1" branch.
     */
    private var isFlag = false
    /**
     * 该方法是选项更新
     *
     * @param fields
     * @param values
     */
    private fun updateData(fields: List<SetterPropertyMixture?>?, values: List<Map<String, Any>>) {
        val options1: MutableList<ScannerOptionValue> = mutableListOf()
        // A null fields list leaves the current options untouched.
        if (fields == null) return
        var key_alias = ""
        var text_alias = ""
        for (field in fields) {
            // A field with a null component ends the update early, before the options are
            // replaced; a null field throws.
            if (field!!.component == null) return
            val com = field.component
            if (com == "key") key_alias = field.keyName
            if (com == "text") text_alias = field.keyName
            if (!key_alias.isBlank() && !text_alias.isBlank()) break

        }

        for (item in values) {
            // A missing or non-String value becomes null in the option.
            val key_v = item[key_alias] as? String
            val text_v = item[text_alias] as? String
            options1.add(ScannerOptionValue(key_v, text_v))
        }

        // Replaces the options wholesale; neither the stored scans nor the view are updated here.
        options = options1
    }

    private val scannerCallBack: FormScannerView.ScannerCallBack
        get() = FormScannerView.ScannerCallBack { list ->
            valueWillChange()
            // The view's list replaces scanMemory; in the no-display mode this also clears and
            // refills scanResult, since they share one list.
            scanMemory.clear()
            scanMemory.addAll(list)
            valueDidChange()
        }

}
