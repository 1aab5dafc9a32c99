/*
 * Keeps the current login token, refresh token, open-auth token and token expiry in memory.
 */
package com.ixrenix.apaas.servicese

/**
 * 保存令牌信息
 */
internal object TokenStore {
    @Volatile
    private var _token: String = ""

    val token
        get() = _token

    @Volatile
    private var _tokenExpires: String = ""

    val tokenExpires
        get() = _tokenExpires

    @Volatile
    private var _refreshToken: String = ""

    val refreshToken: String
        get() = _refreshToken

    @Volatile
    private var _openAuthToken: String = ""

    val openAuthToken
        get() = _openAuthToken

    /**
     * Each field is volatile on its own and is written in turn, not as one unit. Leaving out
     * openAuthToken sets it to an empty string.
     */
    fun store(token: String,
              tokenExpires: String,
              refreshToken: String,
              openAuthToken: String = "") {
        _token = token
        _tokenExpires = tokenExpires
        _refreshToken = refreshToken
        _openAuthToken = openAuthToken
    }

    fun clear() {
        _token = ""
        _tokenExpires = ""
        _refreshToken = ""
        _openAuthToken = ""
    }

    /**
     * Replaces only the token; the expiry and refresh token keep their old values.
     */
    fun store(token: String) {
        _token = token
    }

    fun storeAuthToken(authToken: String) {
        _openAuthToken = authToken
    }
}
