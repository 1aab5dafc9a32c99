package com.ixrenix.apaas.servicese.multiplatconfig

/** The enterprise's multi-platform configuration could not be had. */
class MultiPlatConfigException(msg: String) : Exception(msg)
