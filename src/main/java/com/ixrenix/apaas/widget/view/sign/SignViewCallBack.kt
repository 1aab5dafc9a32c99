package com.ixrenix.apaas.widget.view.sign

import com.ixrenix.apaas.widget.bean.PhotoViewModelData

/**
 * Receives the signature image after each signing.
 */
interface SignViewCallBack {
    fun onPhotoValueChange(photo: PhotoViewModelData)
}
