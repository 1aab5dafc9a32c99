package com.ixrenix.apaas.utils

import java.util.Date

/**
 * Names (part of) the public static method of the annotated class that gives the service time
 * (ms as String or Long); ServiceTime.source(class) looks it up.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServiceTimeSource(val from: String)

/** The service time, or the device's time while none is known. */
fun serviceTime(): Date = ServiceTime.invokeServiceTime() ?: Date()
