package com.ixrenix.apaas.vm.scene.print

import com.google.gson.JsonObject

/**
 * The printers whose settings are built in, found by the name the device advertises.
 */
object PrinterRegister {
    private val models = listOf("PP_76D", "GP_58MBIII", "START", "MPT-III", "EXP342")

    fun findPrinter(deviceName: String): PrinterInfoBean? =
        models.map { PrinterInfoBean(JsonObject(), it) }.firstOrNull { it.name == deviceName }
}
