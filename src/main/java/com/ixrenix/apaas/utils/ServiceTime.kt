/*
 * Finds a static method that reports the service time and turns its result into a Date; source
 * must run first to set that method, otherwise invokeServiceTime returns null.
 */
package com.ixrenix.apaas.utils

import java.lang.reflect.Method
import java.util.Date

// Reads the service time through a static method located via the ServiceTimeSource annotation.
internal object ServiceTime {
    private var from: Method? = null

    /**
     * A missing annotation or no matching method returns early and keeps any earlier method;
     * otherwise the first public method whose name contains the annotation's text is used.
     */
    fun source(clazz: Class<*>) {
        val annotation =
            clazz.annotations.find { it is ServiceTimeSource } as? ServiceTimeSource
                ?: return
        val name = annotation.from
        from = clazz.methods.find { it.name.contains(name) } ?: return
    }

    @Suppress("SpellCheckingInspection")
    internal fun invokeServiceTime(): Date? {
        val serviceTimeMethod = from ?: return null

        try {
            val time = serviceTimeMethod.invoke(null)
            // A String such as "12345" becomes that Long in milliseconds; a non-numeric string
            // throws in toLong, and the catch turns that into null.
            val timeStamp: Long? = when (time) {
                is String -> {
                    time.toLong()
                }

                is Long -> {
                    time
                }

                else -> {
                    null
                }
            }
            timeStamp ?: return null
            return Date(timeStamp)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
