/*
 * Called with no arguments when a refresh of the list is asked for.
 */
package com.ixrenix.apaas.widget.view.normallist

interface OnPullRefreshListener {
    fun onRefresh()
}
