/*
 * The calls a view model makes back into the camera screen: setup, exit, refreshing the album and
 * preview, and showing toasts and dialogs.
 */
package com.ixrenix.apaas.photolib.camerax

import com.ixrenix.apaas.photolib.core.ImageUri

interface CameraXViewInterface {
    fun initCamera()
    fun exitCamera()
    fun updateAlbum(cachedPics:List<ImageUri>?, msg: String?)
    fun updateImgPreview(imageUri:ImageUri?)
    fun showToast(msg:String)
    fun modeSwitch(mode:Int)
    fun showDialog()
    fun closeDialog()
}
