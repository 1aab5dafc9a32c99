/*
 * Deprecated adapter that forwards a BizResult and its success and fail callbacks to the
 * package-level transfer function, calling the callbacks unchanged.
 */
package com.ixrenix.apaas.servicese

@Deprecated("废弃，不再使用")
class BizTResult {
    companion object {
        fun <T>transfer(bizResult: BizResult<T>,
                        success: (T) -> Int,
                        fail: (String, Exception) -> Int) {
            // 调用包级的transfer
            com.ixrenix.apaas.servicese.transfer(bizResult,
                {
                    success(it)
                },
                {errorMsg, err ->
                    fail(errorMsg, err)
                })
        }
    }
}
