/*
 * Generic result callback; failHandler prints the stack trace unless overridden.
 */
package com.ixrenix.apaas.utils

/**
 * 通用的回调
 */
interface CompletionCallback<T> {

    fun successHandler(result: T)

    fun failHandler(e: Exception) {
        e.printStackTrace()
    }

}
