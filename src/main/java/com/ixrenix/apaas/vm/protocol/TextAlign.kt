/*
 * Pairs three text alignments with Android Gravity flags.
 */
package com.ixrenix.apaas.vm.protocol

import android.view.Gravity

enum class TextAlign(var value: Int) {
    Left(Gravity.CENTER_VERTICAL or Gravity.LEFT),
    Center(Gravity.CENTER),
    Right(Gravity.CENTER_VERTICAL or Gravity.RIGHT);

    companion object {
        fun match(name: String?): TextAlign {
            // Null, and any name other than the exact lowercase "center" or "right", gives Left.
            val n = name ?: ""
            return if (n == "center") {
                TextAlign.Center
            } else if(n == "right") {
                TextAlign.Right
            } else {
                TextAlign.Left
            }
        }
    }

}
