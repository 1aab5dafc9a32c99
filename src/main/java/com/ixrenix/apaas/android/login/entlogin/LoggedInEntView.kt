package com.ixrenix.apaas.android.login.entlogin

/**
 * The enterprise that the enterprise login accepted.
 */
data class LoggedInEntView(val displayName: String)
