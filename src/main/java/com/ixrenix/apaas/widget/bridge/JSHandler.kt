package com.ixrenix.apaas.widget.bridge

/**
 * A native function a page can call through the bridge; complete is null when the page wants no
 * answer.
 */
fun interface JSHandler {
    fun onCalled(jsParams: Any?, complete: CallBack?)
}

/**
 * Answer of a bridge call (to the page, or from the page for callJSHandler).
 */
fun interface CallBack {
    fun onComplete(model: Any?)
}

/**
 * Runs block, printing instead of throwing what it raises.
 */
fun tryCatch(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
