package com.ixrenix.apaas.widget.view.address

/**
 * Asks the owner of a location field for a new fix.
 */
interface NuLocViewAction {
    fun locAction()
}
