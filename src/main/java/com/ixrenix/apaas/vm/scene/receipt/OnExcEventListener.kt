package com.ixrenix.apaas.vm.scene.receipt

/**
 * Hands a cashier outcome (completion or exception action code) back to the page.
 */
interface OnExcEventListener {
    fun excEvent(eventCode: String)
}
