package com.ixrenix.quarora.apaas.ui.detection

/**
 * A row of the network detection: status 0 not tested, 1 running, 2 done; errorCode null when
 * the check passed (result then says how), otherwise errorDetail and the request's event
 * timeline (detail).
 */
class DetectionResult {
    var name: String = ""
    var status: Int = 0
    var errorCode: String? = null
    var errorDetail: String? = null
    var result: String? = null
    var detail: List<String>? = null
}
