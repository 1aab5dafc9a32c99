package com.ixrenix.apaas.servicese

/**
 * Login state of the business services: whether a user is logged in, and that user's data folder.
 */
object BizContext {
    @Volatile
    @get:JvmName("isLoginedValue")
    @set:JvmName("setLoginedValue")
    var isLogined: Boolean = false

    @Volatile
    private var userPath: String = ""

    @JvmStatic
    fun isLogined(): Boolean = isLogined

    @JvmStatic
    fun setLogined(logined: Boolean) {
        isLogined = logined
    }

    @JvmStatic
    fun setBizUserPath(path: String) {
        userPath = path
    }
}
