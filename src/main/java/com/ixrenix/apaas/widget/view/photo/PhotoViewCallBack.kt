/*
 * Receives a photo field's list of photos whenever that value changes.
 */
package com.ixrenix.apaas.widget.view.photo

import com.ixrenix.apaas.widget.bean.PhotoViewModelData

interface PhotoViewCallBack {
    fun onPhotoValueChange(photos: List<PhotoViewModelData>)
}
