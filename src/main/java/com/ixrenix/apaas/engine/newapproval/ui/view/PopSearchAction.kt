package com.ixrenix.apaas.engine.newapproval.ui.view

/** What the owner of a filter pop-up does when it shows, closes or confirms. */
interface PopSearchAction {
    fun onShow()
    fun onClose()
    fun onConfirm()
}
