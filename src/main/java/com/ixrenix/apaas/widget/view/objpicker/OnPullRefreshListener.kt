/*
 * Called with no arguments when a refresh of the picker list is asked for.
 */
package com.ixrenix.apaas.widget.view.objpicker

interface OnPullRefreshListener {
    fun onRefresh()
}
