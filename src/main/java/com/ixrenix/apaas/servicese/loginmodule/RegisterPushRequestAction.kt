/*
 * Task action that posts the stored URI and body through the given BizServiceTask and returns
 * nothing.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizServiceTask

internal class RegisterPushRequestAction(
  private val uri: String,
  private val body: Map<String, String>,
) : ((BizServiceTask) -> Unit) {

  override fun invoke(task: BizServiceTask) {
    task.postBizURIRequest(uri, body)
  }

}
