/*
 * Scan screen for UI preview codes: it accepts only results beginning with "UIPreview:", passes
 * the rest to UIPreviewHelper and finishes.
 */
package com.ixrenix.quarora.form.preview

import android.os.Bundle
import com.ixrenix.apaas.utils.translate
import com.ixrenix.quarora.apaas.ui.activity.ScanLoginActivity

class UIPreviewScanActivity : ScanLoginActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleView?.text = translate("UI页面预览")
        scanTextView?.text = translate("请登录IDE，点击UI页面右上角的\"真机预览\"按钮 \n获取手机端UI预览二维码，并扫码预览")
    }

    override fun isAvailableResult(result: String?): Boolean {
        result?.let {
            return it.startsWith("UIPreview:")
        }
        return false
    }

    override fun handleScanResult(result: String) {
        // replace removes every occurrence of the prefix, not only the leading one.
        UIPreviewHelper.receivedScanResult(result.replace("UIPreview:", ""))
        this.finish()
    }
}
