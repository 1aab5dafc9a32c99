/*
 * Produces random string identifiers: UUIDs, or integers from zero up to bound minus one.
 */
package com.ixrenix.apaas.utils

import java.util.Random
import java.util.UUID

object GenerateID {
    fun uuid() : String {
        return UUID.randomUUID().toString()
    }

    fun intID(bound: Int = Integer.MAX_VALUE) : String {
        return Random().nextInt(bound).toString()
    }
}
