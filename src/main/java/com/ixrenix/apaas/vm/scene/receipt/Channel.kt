package com.ixrenix.apaas.vm.scene.receipt

/**
 * A payment channel as listed in the cashier: shown name, channel code, and whether it is chosen.
 */
class Channel(var name: String, var code: String) {
    var selected: Boolean = false
}
