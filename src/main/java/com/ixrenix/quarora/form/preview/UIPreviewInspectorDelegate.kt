/*
 * Callbacks from the preview socket: connection, each received text, failure.
 */
package com.ixrenix.quarora.form.preview

import java.io.IOException

interface UIPreviewInspectorDelegate {
    fun didConnected() {}
    @Throws(IOException::class)
    fun didReceived(protocol: String, params: String?)
    fun didFailure(exception: Exception)
}
