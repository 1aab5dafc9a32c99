package com.ixrenix.apaas.android.lightform

/**
 * Choices of the light form's camera/album sheet (LightFormDialog); onDismiss tells whether a
 * choice closed it.
 */
interface LightFormDialogDelegate {
    fun onDismiss(fromUser: Boolean)
    fun onClickCamera()
    fun onClickAlbum()
}
