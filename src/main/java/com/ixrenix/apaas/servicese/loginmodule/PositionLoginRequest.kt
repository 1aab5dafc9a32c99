package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult

/**
 * Posts body to uri in a position-login task and returns its OK result.
 */
internal class PositionLoginRequest(
  private val uri: String,
  private val body: Map<String, String>
) : ((BizServiceTask) -> BizHttpOKResult) {

  override fun invoke(task: BizServiceTask): BizHttpOKResult = task.postBizURIRequest2(uri, body)
}
