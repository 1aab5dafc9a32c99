package com.ixrenix.apaas.utils

/** Plain-function form of [String.appendPathComponets], as Kotlin callers write it. */
fun appendPathComponets(path: String, vararg pathComponets: String): String = path.appendPathComponets(*pathComponets)
