package com.ixrenix.quarora.apaas.ui.detection

/**
 * The API test of one detection row: the business server's server-time and data-list endpoints
 * must both answer; the row gets the result, or the error and the failed request's timeline.
 */
fun checkNetworkReachableResult(baseUrl: String, vm: NetworkDetectionVM, index: Int) {
    val url = baseUrl.trimEnd('/')
    val row = vm.detectionItemResultList[index]
    val failed = listOf(NetDetectUtil.checkServerTimeRequestAvailable(url), NetDetectUtil.checkGetDataListRequestAvailable(url))
        .firstOrNull { !it.success }
    if (failed == null) {
        row.errorCode = null
        row.result = "接口访问正常"
    } else {
        row.errorCode = "2"
        row.errorDetail = "接口无法访问"
        row.detail = failed.timeline
    }
}
