/*
 * Sends activity and application lifecycle probes asynchronously, and each probe is built inside
 * the lambda passed to sendProbeAsync. Activity probes carry the activity's trace id and class
 * name. All application probes share one id, made by FlyEye.radomId() when this file's top-level
 * values are first initialized.
 */
package com.ixrenix.apaas.servicese.flyeye.extension

import android.app.Activity
import android.app.Application

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.IActivityProbe
import com.ixrenix.apaas.servicese.flyeye.probe.lifecycle.ActivityProbe
import com.ixrenix.apaas.servicese.flyeye.probe.lifecycle.ApplicationProbe

private val applicationTraceId = FlyEye.radomId()

fun Activity.logLifecycle(lifecycle: ActivityProbe.Lifecycle, param: Map<String, Any?>? = null) {
    FlyEye.sendProbeAsync {
        ActivityProbe(this.traceId(), lifecycle, this::class.java.name, param)
    }
}

/**
 * Uses the IActivityProbe trace id when the activity implements it and the id is non-null;
 * otherwise it uses the activity's hash code as text.
 */
fun Activity.traceId(): String = (this as? IActivityProbe)?.traceId ?: this.hashCode().toString()

fun Application.logLifecycle(lifecycle: ApplicationProbe.Lifecycle, param: Map<String, Any?>? = null) {
    FlyEye.sendProbeAsync {
        ApplicationProbe(applicationTraceId, lifecycle, param)
    }
}

fun Activity.logLifecycle(lifecycle: ActivityProbe.Lifecycle) = logLifecycle(lifecycle, null)
fun Application.logLifecycle(lifecycle: ApplicationProbe.Lifecycle) = logLifecycle(lifecycle, null)
