package com.ixrenix.apaas.engine.bizuiengine.protocol

/** A control that holds the sort order of a request. */
interface SorterValueProtocol {
    fun fetchValue(): Any?
}
