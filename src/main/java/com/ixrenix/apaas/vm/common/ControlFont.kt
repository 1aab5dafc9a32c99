/*
 * Scales font sizes by 0.9, so 20 gives 18.0 and the default 14 gives 12.6; the String variant
 * returns that Float as text.
 */
package com.ixrenix.apaas.vm.common

import com.ixrenix.apaas.utils.safeToInt

internal fun String.transformToString(default: String = "14") : String {
    return this.transform(default.safeToInt()).toString()
}

internal fun String.transform(default: Int = 14): Float {
    return this.safeToInt(default).transform()
}

internal fun Int.transform(): Float {
    return (this * 0.9).toFloat()
}
