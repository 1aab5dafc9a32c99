/*
 * Receives the photos as a list of lists whenever their values change.
 */
package com.ixrenix.quarora.aiphoto

import com.ixrenix.quarora.bean.AIPhotoViewModelData

interface AISplicePhotoViewCallBack {
    fun onPhotoValueChange(photos: @JvmSuppressWildcards List<List<AIPhotoViewModelData>>)
}
