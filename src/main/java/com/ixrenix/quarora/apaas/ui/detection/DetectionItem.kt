package com.ixrenix.quarora.apaas.ui.detection

/** One check of the network detection: a ping (type 0) of host or an API test (type 1) of business. */
data class DetectionItem(val name: String, val type: Int, val host: String, val business: String)
