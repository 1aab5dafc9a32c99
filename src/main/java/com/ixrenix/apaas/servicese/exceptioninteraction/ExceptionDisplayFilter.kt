/*
 * Registry of ExceptionDisplay instances created by reflection; failures are printed and skipped.
 */
package com.ixrenix.apaas.servicese.exceptioninteraction

object ExceptionDisplayFilter {
    private val list = mutableListOf<ExceptionDisplay>()
    /**
     * Returns a copy, so callers iterate safely while registration continues.
     */
    val filter get() = list.toTypedArray()

    fun register(className: String) {
        try {
            @Suppress("UNCHECKED_CAST")
            val clazz = Class.forName(className) as Class<ExceptionDisplay>
            register(clazz)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun <T : ExceptionDisplay> register(clazz: Class<T>) {
        try {
            // Takes the first declared constructor with no arguments; a class needing arguments
            // fails and is not added, and registering a class twice adds two instances.
            val display = clazz.constructors.first().newInstance() as ExceptionDisplay
            list.add(display)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
