package com.ixrenix.quarora.apaas.ui.model

/**
 * User agreement as the policy JSON (and the asset origin_agreement.json) gives it.
 */
class UserAgreementProtocol {
    var version: String = ""
    var startupTitle: String? = null
    var startupContent: String? = null
    var updateTitle: String? = null
    var updateContent: String? = null
    var positive: String? = null
    var negative: String? = null
}
