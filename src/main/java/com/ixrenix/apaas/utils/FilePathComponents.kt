package com.ixrenix.apaas.utils

/** Plain-function form of [String.appendPathComponets], as Kotlin callers write it. */
fun appendPathComponets(path: String, vararg pathComponets: String): String = path.appendPathComponets(*pathComponets)

/** Plain-function form of [String.appendPathComponet], as Kotlin callers write it. */
fun appendPathComponet(path: String, pathComponet: String?): String = path.appendPathComponet(pathComponet)
