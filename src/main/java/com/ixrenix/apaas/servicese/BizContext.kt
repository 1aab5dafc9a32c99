package com.ixrenix.apaas.servicese

/** Session facts the services share: whether a user is logged in, and the user's data folder. */
object BizContext {
    @Volatile
    private var logined = false

    var isLogined: Boolean
        @JvmName("isLoginedValue") get() = logined
        @JvmName("setLoginedValue") set(value) {
            logined = value
        }

    @JvmStatic
    fun isLogined(): Boolean = logined

    @JvmStatic
    fun setLogined(value: Boolean) {
        logined = value
    }

    @Volatile
    var bizUserPath: String = ""
        @JvmName("bizUserPathValue") get
        @JvmName("setBizUserPathValue") set

    @JvmStatic
    fun setBizUserPath(path: String) {
        bizUserPath = path
    }
}
