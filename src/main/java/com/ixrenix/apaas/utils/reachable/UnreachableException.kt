package com.ixrenix.apaas.utils.reachable

/** The network is not reachable. */
class UnreachableException(msg: String = "") : Exception(msg)
