/*
 * Display result meaning show nothing; ExceptionAlert never reads isIgnore.
 */
package com.ixrenix.apaas.servicese.exceptioninteraction

data class Ignore(val isIgnore: Boolean = true) : DisplayConfig()
