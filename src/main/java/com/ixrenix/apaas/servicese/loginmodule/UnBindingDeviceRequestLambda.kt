/*
 * Wraps a URI and a body with nullable values as a function that posts them through the given
 * BizServiceTask.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizServiceTask

private class UnBindingDeviceRequestLambda(private val uri: String, private val body: Map<String, String?>): (BizServiceTask) -> BizNoErrResult {
    /**
     * Returns the task's result as is.
     */
    override fun invoke(it: BizServiceTask): BizNoErrResult {
        return it.postBizURIRequest(uri, body)
    }
}
