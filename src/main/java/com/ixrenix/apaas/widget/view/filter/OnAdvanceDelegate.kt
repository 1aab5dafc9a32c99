package com.ixrenix.apaas.widget.view.filter

/**
 * Events of the advanced-search and sort popups.
 */
interface OnAdvanceDelegate {
    fun onShow()

    fun onClose()

    fun onReset()
}
