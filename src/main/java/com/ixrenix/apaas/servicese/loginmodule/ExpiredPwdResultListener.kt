/*
 * Dialog button callback that resumes a suspended caller with a Boolean: false for the positive
 * button, true for any other button.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.widget.TipDialog
import kotlin.coroutines.Continuation

internal class ExpiredPwdResultListener(
  private val continuation: Continuation<Boolean>,
  private val expiredPwdHandler: () -> Any
) : (TipDialog.ButtonType) -> Unit {

  override fun invoke(buttonType: TipDialog.ButtonType) {
    when (buttonType) {
      TipDialog.ButtonType.POSITIVE -> {
        // The waiting coroutine is resumed with false before the expired-password handler runs.
        continuation.resumeWith(Result.success(false))
        expiredPwdHandler.invoke()
      }

      TipDialog.ButtonType.NEGATIVE -> {
        continuation.resumeWith(Result.success(true))
      }

      else -> {
        continuation.resumeWith(Result.success(true))
      }
    }
  }
}
