package com.ixrenix.apaas.flylog.utils

import java.security.MessageDigest

/** Lower-case hex MD5 of the UTF-8 text. */
internal fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
