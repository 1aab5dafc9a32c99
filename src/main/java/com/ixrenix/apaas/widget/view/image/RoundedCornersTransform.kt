/*
 * Glide transformation that centre-crops the source to the output's aspect ratio and paints it
 * through a rounded-rectangle shader, optionally keeping some corners square. Set the corner flags
 * with setAllRoundCorner or setNeedRoundCorner before transform runs. The radius is given in
 * output pixels and rescaled to the crop size.
 */
package com.ixrenix.apaas.widget.view.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class RoundedCornersTransform(private var radius: Float) : BitmapTransformation() {
    private var isLeftTop = true
    private var isRightTop = true
    private var isLeftBottom = true
    private var isRightBottom = true
    override fun transform(
        pool: BitmapPool, toTransform: Bitmap,
        outWidth: Int, outHeight: Int
    ): Bitmap {
        var cropWidth: Int
        var cropHeight: Int
        // Landscape output keeps the full source width and derives the height from the output
        // ratio. If that height overflows, it falls back to the full height. Example: a 1000x800
        // source with 400x200 output gives a 1000x500 crop. A 1000x400 source gives 500 > 400, so
        // the crop becomes 800x400.
        if (outWidth > outHeight) {
            cropWidth = toTransform.width
            cropHeight = (toTransform.width * (outHeight.toFloat() / outWidth.toFloat())).toInt()
            if (cropHeight > toTransform.height) {
                cropHeight = toTransform.height
                cropWidth = (toTransform.height * (outWidth.toFloat() / outHeight.toFloat())).toInt()
            }
        } else if (outWidth < outHeight) {
            cropHeight = toTransform.height
            cropWidth = (toTransform.height * (outWidth.toFloat() / outHeight.toFloat())).toInt()
            if (cropWidth > toTransform.width) {
                cropWidth = toTransform.width
                cropHeight = (toTransform.width * (outHeight.toFloat() / outWidth.toFloat())).toInt()
            }
        } else {
            // For a square output, both sides take the shorter source side.
            cropWidth = minOf(toTransform.width, toTransform.height)
            cropHeight = cropWidth
        }
        // Example: radius 30 with output height 200 and crop height 500 gives 75 source pixels.
        val radius = this.radius * (cropHeight.toFloat() / outHeight)
        val bitmap = pool[cropWidth, cropHeight, Bitmap.Config.ARGB_8888]
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        //防止图片压缩
        val dx = (toTransform.width - cropWidth) / 2
        val dy = (toTransform.height - cropHeight) / 2
        if (dx != 0 || dy != 0) {
            val matrix = Matrix()
            matrix.setTranslate(-dx.toFloat(), -dy.toFloat())
            shader.setLocalMatrix(matrix)
        }
        paint.shader = shader
        paint.isAntiAlias = true
        val rect = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        // Paints the whole crop with rounded corners. Each drawRect below repaints a radius-sized
        // square over a corner whose flag is false, making that corner square again.
        canvas.drawRoundRect(rect, radius, radius, paint)
        if (!isLeftTop) {
            canvas.drawRect(0f, 0f, radius, radius, paint)
        }
        if (!isRightTop) {
            canvas.drawRect(canvas.width - radius, 0f, canvas.width.toFloat(), radius, paint)
        }
        if (!isLeftBottom) {
            canvas.drawRect(0f, canvas.height - radius, radius, canvas.height.toFloat(), paint)
        }
        if (!isRightBottom) {
            canvas.drawRect(canvas.width - radius, canvas.height - radius, canvas.width.toFloat(), canvas.height.toFloat(), paint)
        }
        //复制一份再返回
        return Bitmap.createBitmap(bitmap)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {}

    /**
     * The flags take effect on the next transform call; a false flag keeps that corner square.
     */
    fun setNeedRoundCorner(lefTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        isLeftTop = lefTop
        isRightTop = rightTop
        isLeftBottom = leftBottom
        isRightBottom = rightBottom
    }

    fun setAllRoundCorner(isCorner: Boolean) {
        isLeftTop = isCorner
        isRightTop = isCorner
        isLeftBottom = isCorner
        isRightBottom = isCorner
    }
}
