package com.ixrenix.apaas.servicese.bizhttp

/** The business server's base URL (the tenant's "business" endpoint), set when the enterprise is chosen. */
class BizHttpAddress {
    companion object {
        @Volatile
        private var endpoint: String = ""

        var bizEndpoint: String
            @JvmName("bizEndpointValue") get() = endpoint
            @JvmName("setBizEndpointValue") set(value) {
                endpoint = value
            }

        @JvmStatic
        fun getBizEndpoint(): String = endpoint

        @JvmStatic
        fun setBizEndpoint(value: String?) {
            endpoint = value ?: ""
        }
    }
}
