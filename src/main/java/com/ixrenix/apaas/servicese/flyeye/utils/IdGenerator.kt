/*
 * Builds an ID string from the clock reading divided by 1000 plus a random UUID's hash code.
 */
package com.ixrenix.apaas.servicese.flyeye.utils

import com.ixrenix.apaas.flylog.utils.AnchoredClock
import java.util.UUID

public object IdGenerator {
    public fun getRadomId(): String {
        return "${(AnchoredClock.nowNS / 1000 + UUID.randomUUID().hashCode())}"
    }
}
