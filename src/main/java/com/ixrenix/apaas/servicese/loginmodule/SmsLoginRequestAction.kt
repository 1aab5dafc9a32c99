/*
 * Task action that posts the stored URI and body with postBizURIRequest2 on the given
 * BizServiceTask and returns its OK result.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult

internal class SmsLoginRequestAction(
  private val uri: String,
  private val body: Map<String, String>
) : ((BizServiceTask) -> BizHttpOKResult) {

  override fun invoke(task: BizServiceTask): BizHttpOKResult {

    return task.postBizURIRequest2(uri, body)
  }

}
