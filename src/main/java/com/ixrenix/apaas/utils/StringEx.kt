package com.ixrenix.apaas.utils

import java.security.MessageDigest

/** Lower-case hex MD5 of the UTF-8 text. */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

/** The last component of a path ("a/b/c.jpg" gives "c.jpg"). */
fun String.getFileName(): String = substringAfterLast('/')
