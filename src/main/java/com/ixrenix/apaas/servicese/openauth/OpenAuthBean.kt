package com.ixrenix.apaas.servicese.openauth

/** A third-party login entry as stored in LastLoginEntHistory.openauths. */
class OpenAuthBean(val isenable: Boolean = false, val logo: String = "", val loginurl: String = "")
