package com.ixrenix.apaas.android.login.entlogin

/**
 * Authentication result : success (user details) or error message.
 */
data class LoginResult(
        val success: LoggedInEntView? = null,
        val error: String? = null
)
