package com.ixrenix.apaas.vm.protocol

import android.graphics.Bitmap

/**
 * A control that can hand the share action a picture of its content.
 */
interface ShareContentProviderProtocol {
    fun fetchShareContent(): Bitmap?
}
