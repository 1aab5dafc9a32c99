@file:JvmName("CompletionCallbackExtKt")

package com.ixrenix.apaas.utils

/** Receiver forms of mainThreadSuccessHandler / mainThreadFailHandler (CompletionCallbackKt). */
fun <T> CompletionCallback<T>.mainThreadSuccessHandler(result: T) = mainThreadSuccessHandler(this, result)

fun <T> CompletionCallback<T>.mainThreadFailHandler(e: Exception) = mainThreadFailHandler(this, e)
