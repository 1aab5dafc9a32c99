package com.ixrenix.apaas.android.lightform.register

/*
 * The watermark of a photo (and of album photos) taken for a light-form page's getPhoto call: the
 * same handlers as the widget web view's getPhoto.
 */
typealias PhotoWaterMarkHandler = com.ixrenix.apaas.widget.register.HandlePhotoWaterMarkHandler
typealias PhotosWaterMarkHandler = com.ixrenix.apaas.widget.register.HandlePhotosWaterMarkHandler
