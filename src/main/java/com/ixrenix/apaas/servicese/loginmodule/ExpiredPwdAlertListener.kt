/*
 * Dialog button callback that runs the expired-password handler only for the positive button and
 * ignores every other button.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.widget.TipDialog

internal class ExpiredPwdAlertListener(
  private val expiredPwdHandler: () -> Any
) : (TipDialog.ButtonType) -> Unit {

  override fun invoke(buttonType: TipDialog.ButtonType) {
    if (buttonType == TipDialog.ButtonType.POSITIVE) {
      expiredPwdHandler.invoke()
    }
  }
}
