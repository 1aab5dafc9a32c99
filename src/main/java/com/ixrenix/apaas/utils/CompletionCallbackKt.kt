/*
 * Forwards a result or an exception to a CompletionCallback inside a block passed to
 * Dispatcher.mainIfNeed.
 */
@file:JvmName("CompletionCallbackKt")

package com.ixrenix.apaas.utils

fun <T> mainThreadSuccessHandler(callback: CompletionCallback<T>, result: T) {
    Dispatcher.mainIfNeed {
        callback.successHandler(result)
    }
}

fun <T> mainThreadFailHandler(callback: CompletionCallback<T>, e: Exception) {
    Dispatcher.mainIfNeed {
        callback.failHandler(e)
    }
}
