/*
 * Called with no arguments when the picker wants more items loaded.
 */
package com.ixrenix.apaas.widget.view.objpicker

interface OnLoadMoreListener {
    fun onLoadMore()
}
