/*
 * Log levels whose raw letter becomes the suffix of LogProbe's type.
 */
package com.ixrenix.apaas.flylog.probe

internal enum class Priority(val raw: String) {
    d("d"),
    v("v"),
    i("i"),
    w("w"),
    e("e"),
}
