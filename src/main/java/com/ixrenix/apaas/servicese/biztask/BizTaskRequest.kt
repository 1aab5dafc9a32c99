package com.ixrenix.apaas.servicese.biztask

import kotlin.reflect.KClass

/** Runs work as a task of kind T: creates it, hands it to block and returns block's result. */
interface BizTaskRequest {
    fun <T : BizTask, R> request(kClass: KClass<T>, block: (T) -> R): R
}

