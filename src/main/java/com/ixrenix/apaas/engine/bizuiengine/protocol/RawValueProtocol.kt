package com.ixrenix.apaas.engine.bizuiengine.protocol

/** A control that takes the raw result of a request (the event's raw value control). */
interface RawValueProtocol {
    fun updateRawValue(values: Any?)
}
