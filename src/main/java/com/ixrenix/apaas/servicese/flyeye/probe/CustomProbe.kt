/*
 * Sends a tag plus caller fields as a probe of type custom.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

import com.ixrenix.apaas.flylog.probe.Probe

/** A free-form probe: a tag and its fields. */
class CustomProbe(val customTag: String, val params: Map<String, Any?>) : Probe() {
    override val type: String
        get() = "custom"

    override fun getProperties(): Map<String, Any> =
        mutableMapOf<String, Any>("customtag" to customTag).apply {
            // Null values become empty strings, and a params key named customtag overwrites the
            // tag put in first.
            params.forEach { (k, v) -> this[k] = v ?: "" }
        }
}
