/*
 * Request callback for the upgrade check that wraps the URI and body in an SmsLoginRequestAction
 * and runs it through the operation's task group.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult

internal class SmsLoginCheckUpdateRet(private val operation: LoginOperation) :
  ((String, Map<String, String>) -> BizHttpOKResult) {

  override fun invoke(uri: String, body: Map<String, String>): BizHttpOKResult =
    operation.taskGroup.request(BizServiceTask::class, SmsLoginRequestAction(uri, body))
}
