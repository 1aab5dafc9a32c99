/*
 * Receives the updated photo list whenever the photo values change.
 */
package com.ixrenix.quarora.aiphoto

import com.ixrenix.quarora.bean.AIPhotoViewModelData

interface AIPhotoViewCallBack {
    fun onPhotoValueChange(photos:List<AIPhotoViewModelData>)
}
