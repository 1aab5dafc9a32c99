@file:JvmName("BizResultTransferKt")

package com.ixrenix.apaas.servicese

/** Receiver form of transfer(bizResult, success, fail). */
fun <T> BizResult<T>.transfer(success: (T) -> Any?, fail: (String, Exception) -> Any?): Int {
    transfer(this, { success(it); 0 }, { msg, e -> fail(msg, e); 0 })
    return 0
}
