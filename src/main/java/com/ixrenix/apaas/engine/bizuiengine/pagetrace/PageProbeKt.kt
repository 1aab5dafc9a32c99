/*
 * Hands a page probe to FlyEye.sendProbeAsync through a lambda that returns the probe itself.
 */
@file:JvmName("PageProbeKt")

package com.ixrenix.apaas.engine.bizuiengine.pagetrace

import com.ixrenix.apaas.servicese.flyeye.FlyEye

fun PageProbe.sendProbe() {
    FlyEye.sendProbeAsync {
        this
    }
}
