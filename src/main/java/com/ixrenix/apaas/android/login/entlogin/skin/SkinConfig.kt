package com.ixrenix.apaas.android.login.entlogin.skin

/**
 * Skin settings of an enterprise (LastLoginEntHistory.skin JSON), e.g. {"defaultSkin":"red"}.
 */
class SkinConfig {
    var defaultSkin: String = ""
}
