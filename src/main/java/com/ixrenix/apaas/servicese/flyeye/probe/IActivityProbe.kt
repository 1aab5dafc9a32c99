/*
 * Declares a read-only trace identifier that implementing probes must expose.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

interface IActivityProbe {
    val traceId : String
}
