/*
 * Pairs each photo size level with short-side and long-side dimensions.
 */
package com.ixrenix.apaas.widget.bean

enum class PhotoSize(val shortSide: Int, val longSide: Int) {
    NORMAL(
        600,
        840
    ),
    LARGE(900, 1200),
    X_LARGE(1200, 1800);
}
