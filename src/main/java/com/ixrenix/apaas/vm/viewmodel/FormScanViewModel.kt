/*
 * Form control whose value is a scanned code held as a string. Clicking the view opens the scanner
 * through ScanCode. The result callback wraps the change in valueWillChange and valueDidChange,
 * removes commas and stores the code in curValue, which fetchValue returns. updateValue lets the
 * form set the value directly.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.util.Log
import android.view.View
import com.google.zxing.extra.ScanCaptureResultDelegate
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.view.FormScanView
import com.ixrenix.scancode.ScanCode

class FormScanViewModel : FormControlViewModel(), SimpleValueProtocol, FilterContentCtrl {
    override var filterItemType: FilterItemType = FilterItemType.FIXED_LESS_THAN_NORMAL
    /**
     * Current value, returned by fetchValue; it starts empty and is never null.
     */
    private var curValue: String = ""

    override fun initView(context: Context): FormViewBehavior<*> {
        val scanView = FormScanView(context)
        return scanView
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        (formViewBehavior as FormScanView).setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                onClick()
            }
        })
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Any value is stored through toString, and null becomes the empty string.
        curValue = value?.toString() ?: ""
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return curValue
    }

    override fun clone(): Any {
        return super.clone()
    }

    fun onClick() {
        ScanCode.open(context, object : ScanCaptureResultDelegate {
            // All commas are removed before the value is stored, so "12,34" becomes "1234", and
            // the returned list holds that single value. A null result leaves curValue unchanged
            // and returns an empty list after valueWillChange has run but without calling
            // valueDidChange.
            override fun handleScanResult(value: String?): MutableList<String> {
                valueWillChange()
                val result = ArrayList<String>()
                Log.d("FormScanViewModel---", "scan result:$value")
                if (value == null) {
                    return result
                }
                if (value.contains(",")) {
                    curValue  = value.replace(",","")
                } else {
                    curValue = value
                }
                result.add(curValue)

                valueDidChange()
                return result
            }

            override fun isContinueScan(): Boolean {
                return false
            }
        })

    }
}
