/*
 * Adapts the photo library's image requests to the app's storage layer. Both loading methods turn
 * an ImageUri into an ImageURI the same way. They use the local path when one is set, otherwise
 * the file name through ImageURI.from, together with an optional square thumbnail size. The result
 * goes to ImageMerchant, either to be shown in a view, with a copied watermark when one is
 * described, or to be downloaded as a Bitmap delivered through the callback. getTrueTime returns
 * TrueTimeService's time string unchanged.
 */
package com.ixrenix.apaas.widget.service

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Size
import android.widget.ImageView

import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.photolib.core.ImageLoaderCallback
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.core.WaterMark
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.SafeParser

class ImageLoaderCallbackImpl : ImageLoaderCallback {
    override fun setImageIntoView(
        imageUri: ImageUri,
        imageView: ImageView,
        options: RequestOptions?,
        placeholder: Drawable?,
        storageType: String?
    ) {
        // Only thumbnailSize is parsed, and it feeds both width and height, so the requested size
        // is square; for example, "200" gives Size(200, 200). A null thumbnailSize passes null as
        // the size.
        val iconSize: Size? = run {
            if (imageUri.thumbnailSize == null) {
                null
            } else {
                val thumbnailWidth: Int =
                    SafeParser.safeToInt(imageUri.thumbnailSize)
                val thumbnailHeight: Int =
                    SafeParser.safeToInt(imageUri.thumbnailSize)
                Size(thumbnailWidth, thumbnailHeight)
            }
        }
        // A non-empty local path takes precedence; only when it is null or empty is the image
        // addressed by file name through ImageURI.from. A missing createtime or storage type is
        // passed on as an empty string.
        val imageData: ImageURI = when {
            imageUri.localPath.isNullOrEmpty() -> {
                ImageURI.from(
                    imageUri.fileName,
                    imageUri.createtime ?: "",
                    storageType ?: "",
                    iconSize
                )
            }
            else -> {
                ImageURI(
                    imageUri.localPath,
                    imageUri.createtime ?: "",
                    storageType ?: "",
                    iconSize
                )
            }
        }
        // A non-empty watermark description alone selects the watermarked path. The other
        // watermark fields are copied as they stand into a fresh WaterMark.
        if (!TextUtils.isEmpty(imageUri.waterMark.waterMarkDes))
        {
            val waterMark = WaterMark()
            waterMark.waterMarkDes = imageUri.waterMark.waterMarkDes
            waterMark.waterMarkComposite = imageUri.waterMark.waterMarkComposite
            waterMark.waterMarkPosition = imageUri.waterMark.waterMarkPosition
            waterMark.waterMarkStyle = imageUri.waterMark.waterMarkStyle
            waterMark.waterMarkBean = imageUri.waterMark.waterMarkBean

            ImageMerchant.setImageIntoView(
                    waterMark,
                    imageData,
                    imageView,
                    options,
                    placeholder
            )
        }else {
            ImageMerchant.setImageIntoView(
                imageData,
                imageView,
                options,
                placeholder
            )
        }
    }

    override fun getImageBitmap(
        imageUri: ImageUri,
        options: RequestOptions?,
        completionCallback: CompletionCallback<Bitmap>
    ) {
        val iconSize: Size? = run {
            if (imageUri.thumbnailSize == null) {
                null
            } else {
                val thumbnailWidth: Int =
                    SafeParser.safeToInt(imageUri.thumbnailSize)
                val thumbnailHeight: Int =
                    SafeParser.safeToInt(imageUri.thumbnailSize)
                Size(thumbnailWidth, thumbnailHeight)
            }
        }
        // Resolves the image the same way as setImageIntoView, but the storage type is always
        // passed empty because this method receives none.
        val imageData: ImageURI = when {
            imageUri.localPath.isNullOrEmpty() -> {
                ImageURI.from(
                    imageUri.fileName,
                    imageUri.createtime ?: "",
                    "",
                    iconSize
                )
            }
            else -> {
                ImageURI(
                    imageUri.localPath,
                    imageUri.createtime ?: "",
                    "",
                    iconSize
                )
            }
        }
        // The bitmap is delivered through completionCallback rather than returned.
        ImageMerchant.downloadImage(imageData, options, completionCallback)
    }

    override fun getTrueTime(): String? {
        return TrueTimeService.getTrueTime()
    }
}
