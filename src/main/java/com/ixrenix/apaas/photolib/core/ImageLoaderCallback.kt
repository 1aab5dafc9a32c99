package com.ixrenix.apaas.photolib.core

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.utils.CompletionCallback

/**
 * Does the loading behind ImageLoader (the app registers its image service at login).
 */
interface ImageLoaderCallback {
    fun setImageIntoView(imageUri: ImageUri, imageView: ImageView, options: RequestOptions?, placeholder: Drawable?, storageType: String?)

    fun getImageBitmap(imageUri: ImageUri, options: RequestOptions?, completionCallback: CompletionCallback<Bitmap>)

    fun getTrueTime(): String?
}
