package com.ixrenix.apaas.photolib.core

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.utils.CompletionCallback

/**
 * Loads photo-library images through the registered callback; until one is registered only the
 * placeholder shows.
 */
object ImageLoader {
    var callback: ImageLoaderCallback? = null

    @JvmOverloads
    fun setImageIntoView(imageUri: ImageUri, imageView: ImageView, options: RequestOptions?, placeholder: Drawable?, storageType: String? = null) {
        val loader = callback
        if (loader == null) {
            imageView.setImageDrawable(placeholder)
        } else {
            loader.setImageIntoView(imageUri, imageView, options, placeholder, storageType)
        }
    }

    /** No placeholder; [storageType] names where the file is stored ("" for the default). */
    fun setImageIntoView(imageUri: ImageUri, imageView: ImageView, options: RequestOptions?, storageType: String?) =
        setImageIntoView(imageUri, imageView, options, null, storageType)

    fun getImageBitmap(imageUri: ImageUri, options: RequestOptions?, completionCallback: CompletionCallback<Bitmap>) {
        callback?.getImageBitmap(imageUri, options, completionCallback)
    }

    val trueTime: String?
        get() = callback?.getTrueTime()
}
