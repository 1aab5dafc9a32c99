/*
 * Drives a scan-code form field: initView builds a ContinueScanView and viewDidLoad reapplies the
 * same builder settings to a reused view. A click opens the scanner in one of two modes chosen by
 * the model's autoReturn flag. With "1", one scan replaces the value. Otherwise scans accumulate
 * into a comma-separated string. Each change is wrapped in valueWillChange/valueDidChange, and
 * fetchValue hands the value back to the engine. curValue is the single shared state, written by
 * scans, by updateValue and by the view's continue callback.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.google.zxing.extra.ScanCaptureResultDelegate
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.OnValueChangeListener
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.scancode.ScanCode
import com.ixrenix.quarora.form.model.ContinueScanBean
import com.ixrenix.quarora.form.view.ContinueScanView

class ContinueScanViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol,
    ContinueScanView.ContinueScanClickListener {

    /**
     * Assigned in viewDidLoad; when invoked it runs the "onvaluechange" event only if one is
     * configured.
     */
    var watcher: OnValueChangeListener? = null
    private var curValue: String = ""

    public override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val builder = ContinueScanView.ContinueScanBuilder(context)
        return builder.setTitle(title)
            .setReadonly("1" == (readonly))
            .setRequire("1" == (required))
            .setViewObservable(this)
            .setContinueScanClickListener(this)
            .setContinueCallBack(continueCallBack)
            .setViewStyle(viewStyle).create()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        watcher = OnValueChangeListener { _, _ ->
            //检测是否有onvaluechange事件
            val onvaluechangetask = getEvent("onvaluechange")
            if (onvaluechangetask != null) {
                execEvent2(onvaluechangetask)
            }
        }

        val builder =
            ContinueScanView.ContinueScanBuilder(context)
                .setTitle(title)
                .setReadonly("1" == (readonly))
                .setRequire("1" == (required))
                .setViewObservable(this)
                .setContinueScanClickListener(this)
                .setContinueCallBack(continueCallBack)
                .setViewStyle(viewStyle)
        // The cast throws if the reused behavior is not a ContinueScanView; the builder's settings
        // must match initView so a reused view behaves like a fresh one.
        builder.viewReuse(formViewBehavior as ContinueScanView)
    }

    /**
     * The cast requires the model to be a ContinueScanBean and fails on first access otherwise.
     */
    private val theModel: ContinueScanBean
        get() = model as ContinueScanBean

    override fun continueScanClick(v: View) {
        if ("1" == theModel.autoReturn) {
            ScanCode.open(context, object : ScanCaptureResultDelegate {
                // Single mode: the scanner is told to stop after one result.
                override fun isContinueScan(): Boolean {
                    return false
                }

                override fun handleScanResult(result: String?): MutableList<String?>? {
                    //扫描结果 result
                    val list: MutableList<String?> = ArrayList()
                    if (TextUtils.isEmpty(result)) {//result 扫描结果无法识别时，为空
                        Toast.makeText(context, "未能识别到结果", Toast.LENGTH_SHORT).show()
                        // Empty result leaves curValue untouched and returns an empty list.
                        return list
                    }
                    var result = result!!
                    if (result.contains(",")) {
                        // Commas are stripped so a single value never contains the separator used
                        // by continuous mode, e.g. "A,B" becomes "AB".
                        result = result.replace(",", "")
                    }
                    valueWillChange()
                    curValue = result
                    //刷新UI
                    list.add(result)
                    refreshView(curValue)
                    valueDidChange()
                    return list
                }
            })
        } else {
            ScanCode.open(context, object : ScanCaptureResultDelegate {
                override fun isContinueScan(): Boolean {
                    return true
                }

                override fun handleScanResult(result: String?): MutableList<String?>? {
                    //扫描结果 result
                    val list: MutableList<String?> = ArrayList()
                    if (TextUtils.isEmpty(result)) {//result 扫描结果无法识别时，为空
                        Toast.makeText(context, "未能识别到结果", Toast.LENGTH_SHORT).show()
                        return list
                    }
                    Toast.makeText(context, "扫描结果： $result", Toast.LENGTH_SHORT).show()
                    valueWillChange()
                    // A separator is added only when needed, e.g. "" then "X" gives "X,", then "Y"
                    // gives "X,Y,". A value set externally as "X" plus scan "Y" also gives "X,Y,".
                    curValue = (if (curValue.isEmpty() || curValue.endsWith(",")) curValue else "$curValue,") + result + ","
                    //刷新UI
                    refreshView(curValue)
                    valueDidChange()
                    return list
                }
            })
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Null becomes "". The value is set without the valueWillChange/valueDidChange pair used
        // by scans.
        updateView(value?.toString() ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // In continuous mode a trailing "," is dropped; an empty value is returned as is.
        return if ("1" == theModel.autoReturn) curValue else if (curValue.isEmpty()) {
            ""

        } else {
            curValue.removeSuffix(",")
        }
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Forwards the engine's validation outcome to the view, if one is bound.
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    /**
     * Overwrites curValue directly in both modes, unlike refreshView.
     */
    fun updateView(value: String) {
        curValue = value
        behavior?.refresh(FormViewData(value))
    }

    fun refreshView(value: String) {
        // In continuous mode curValue keeps its trailing "," so the next scan is appended after it;
        // fetchValue drops the last one.
        curValue = if ("1" == theModel.autoReturn) {
            value
        } else {
            curValue
        }
        behavior?.refresh(FormViewData(value))
    }

    /**
     * Each access builds a new callback. It replaces curValue with the view's value, with null
     * stored as "", and signals the change.
     */
    val continueCallBack: ContinueScanView.ContinueCallBack
        get() = ContinueScanView.ContinueCallBack { value ->
            valueWillChange()
            curValue = value ?: ""
            valueDidChange()
        }
}
