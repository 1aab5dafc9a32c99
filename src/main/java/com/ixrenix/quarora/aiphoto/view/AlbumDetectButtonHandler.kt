/*
 * Dialog button callback: only a positive press passes the view's current finaleType and the held
 * result to suspectSkuDetect. Other buttons, or a null finaleType, do nothing.
 */
package com.ixrenix.quarora.aiphoto.view

import com.ixrenix.apaas.widget.TipDialog.ButtonType
import net.dalrezo.aidetect.bean.AIDetectResult

class AlbumDetectButtonHandler(
    private val view: AIPhotoImageView, private val result: AIDetectResult<*>
) : (ButtonType) -> Unit {

    override fun invoke(buttonType: ButtonType) {
        if (buttonType === ButtonType.POSITIVE) {
            val finaleType = view.finaleType
            if (finaleType != null)
                view.suspectSkuDetect(finaleType, result)
        }
    }

}
