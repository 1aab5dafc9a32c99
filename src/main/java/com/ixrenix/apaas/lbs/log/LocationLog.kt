package com.ixrenix.apaas.lbs.log

/** What a location SDK reported for one fix, as flat log properties. */
interface LocationLog {
    fun toProperties(): Map<String, Any>
}
