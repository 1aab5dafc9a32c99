/*
 * Called with no arguments when the list wants more rows loaded.
 */
package com.ixrenix.apaas.widget.view.normallist

interface OnLoadMoreListener {
    fun onLoadMore()
}
