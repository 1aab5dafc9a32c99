/*
 * Dialog button callback that runs suspectSkuDetect with the fixed detectType and result only on a
 * positive press; other buttons do nothing.
 */
package com.ixrenix.quarora.aiphoto.view

import com.ixrenix.apaas.widget.TipDialog.ButtonType
import net.dalrezo.aidetect.bean.AIDetectResult

class FakeDetectButtonHandler(
    private val view: AIPhotoImageView,
    private val detectType: String,
    private val result: AIDetectResult<*>
) : (ButtonType) -> Unit {

    override fun invoke(buttonType: ButtonType) {
        if (buttonType === ButtonType.POSITIVE) {
            view.suspectSkuDetect(detectType, result)
        }
    }

}
