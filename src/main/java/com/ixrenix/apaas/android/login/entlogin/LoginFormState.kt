package com.ixrenix.apaas.android.login.entlogin

/**
 * State of the enterprise login form.
 */
data class LoginFormState(
        val entName: String? = null,
        val isAutoLogin: Boolean = false
)
