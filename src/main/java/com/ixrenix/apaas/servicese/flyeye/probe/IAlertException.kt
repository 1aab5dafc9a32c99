package com.ixrenix.apaas.servicese.flyeye.probe

/** An exception that adds its own fields to the AlertProbe sent when it is shown to the user. */
interface IAlertException {
    val contextInfo: Map<String, Any>?
}
