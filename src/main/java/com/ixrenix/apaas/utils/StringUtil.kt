package com.ixrenix.apaas.utils

object StringUtil {
    /** True for null, "" and text of whitespace only. */
    @JvmStatic
    fun isBlank(s: CharSequence?): Boolean = s == null || s.isBlank()

    @JvmStatic
    fun isNotBlank(s: CharSequence?): Boolean = !isBlank(s)

    @JvmStatic
    fun isEquals(a: String?, b: String?): Boolean = a == b
}
