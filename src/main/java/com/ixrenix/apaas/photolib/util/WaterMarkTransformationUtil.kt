/*
 * Draws text watermarks straight onto each bitmap that Glide passes through this transformation,
 * and returns that same bitmap. The Builder collects a context, a WaterMarkBean, a global flag, a
 * description, a style and a position, and build() copies them into the transformation's fields.
 * transform() then takes one of two paths: the global path draws four text blocks from the bean,
 * and the normal path draws only the description. Both paths scale the text to the bitmap width,
 * set a shadow by style, wrap the text with StaticLayout and place it at the top, the middle or
 * the bottom. updateDiskCacheKey feeds all of these inputs into the digest.
 */
package com.ixrenix.apaas.photolib.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean
import com.ixrenix.apaas.utils.ApplicationContext
import java.io.UnsupportedEncodingException
import java.security.MessageDigest

/**
 * The init block reads every Builder property, so all lateinit properties must be set before
 * build(); an unset one throws UninitializedPropertyAccessException.
 */
class WaterMarkTransformationUtil(builder: Builder) : BitmapTransformation() {
    private val mContext: Context
    private val waterMarkBean: WaterMarkBean
    private val isGlobal: Boolean
    private val waterMarkStyle: String
    private val waterMarkDes: String
    private val waterMarkPosition: String
    /**
     * Both drawing paths share these two white, anti-aliased paints, and each call resets their
     * size, typeface and shadow.
     */
    private val textPaint = TextPaint()
    private val timePaint = TextPaint()

    init {
        textPaint.color = Color.WHITE
        textPaint.isAntiAlias = true
        textPaint.isDither = true
        textPaint.isFilterBitmap = true
        timePaint.color = Color.WHITE
        timePaint.isAntiAlias = true
        timePaint.isDither = true
        timePaint.isFilterBitmap = true

        this.waterMarkStyle = builder.waterMarkStyle
        this.waterMarkPosition = builder.waterMarkPosition
        this.waterMarkBean = builder.waterMarkBean
        this.isGlobal = builder.isGlobal
        this.waterMarkDes = builder.waterMarkDes
        this.mContext = builder.mContext!!
    }


    /**
     * The pool, outWidth and outHeight are not used. Drawing happens on toTransform itself, so if
     * an exception is thrown it is printed and the same bitmap comes back, holding whatever was
     * drawn before the failure.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        var ret = toTransform
        try {
            ret = if (isGlobal) {
                addGlobalWaterMark(ret)
            } else {
                addNormalWaterMark(ret)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ret
    }

    /**
     * The key is the package name followed by the bean's name, time, date and address strings,
     * then the global flag, style, position and description, concatenated in that order.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        try {
            val id = mContext!!.packageName + waterMarkBean.pageAndUserName + (waterMarkBean.time
                    + (waterMarkBean.dateAndWeekday + (waterMarkBean.address))) + isGlobal + waterMarkStyle +
                    waterMarkPosition + waterMarkDes
            messageDigest.update(id.toByteArray(charset("UTF-8")))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    /**
     * Lays out the name, time, date and address blocks, then stacks them: the name first, then a
     * row with the time on the left and the date beside it, then the address.
     */
    private fun addGlobalWaterMark(oldBitmap: Bitmap): Bitmap {
        if (waterMarkBean == null) {
            return oldBitmap
        }
        val bitmapWidth = oldBitmap.width
        val bitmapHeight = oldBitmap.height

        var canvas: Canvas? = null
        canvas = Canvas(oldBitmap)
        // The padding is used both as the text size and as the margin. For example, a width of
        // 1080 px gives ceil(43.2), which is 44 px.
        val padding = Math.ceil(bitmapWidth / 25.0).toFloat()
        textPaint!!.textSize = padding
        timePaint!!.textSize = padding
        // The typeface is loaded from the application's assets again on every call.
        val typeface = Typeface.createFromAsset(ApplicationContext.context.getAssets(), "fonts/OpenSans-Regular.ttf")
        textPaint.typeface = typeface
        timePaint.typeface = typeface
        // "darken" and any unrecognised style both get an opaque black shadow. "translucent" gets
        // black at alpha 102 of 255, which is 40 percent. The blur radius is 5 and both offsets
        // are 5.
        if (waterMarkStyle == "darken") {
            textPaint!!.setShadowLayer(5f, 5f, 5f, Color.BLACK)
            timePaint!!.setShadowLayer(5f, 5f, 5f, Color.BLACK)
        } else if (waterMarkStyle == "translucent") {
            textPaint!!.setShadowLayer(5f, 5f, 5f, Color.argb(102, 0, 0, 0))
            timePaint!!.setShadowLayer(5f, 5f, 5f, Color.argb(102, 0, 0, 0))
        } else {
            textPaint!!.setShadowLayer(5f, 5f, 5f, Color.BLACK)
            timePaint!!.setShadowLayer(5f, 5f, 5f, Color.BLACK)
        }
        // Text wraps at three quarters of the canvas width; for 1080 px that is 810 px.
        val width = canvas.width * 3 / 4
        val cameraMan = if (waterMarkBean != null) waterMarkBean.pageAndUserName else null
        val date = if (waterMarkBean != null) waterMarkBean.dateAndWeekday else null
        val location = if (waterMarkBean != null) waterMarkBean.address else null
        val time = if (waterMarkBean != null) waterMarkBean.time else null
        // The time is measured as a single line. Its width becomes the time layout's width and is
        // subtracted from the date's width.
        val timeWidth = timePaint!!.measureText(time)
        var cameraManLayout: StaticLayout? = null
        var dateLayout: StaticLayout? = null
        var locationLayout: StaticLayout? = null
        var timeLayout: StaticLayout? = null
        // From API 23 on, StaticLayout.Builder is used. Older versions call the constructor with
        // normal alignment, a spacing multiplier of 1, no extra spacing and font padding included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cameraManBuilder = StaticLayout.Builder.obtain(cameraMan!!, 0, cameraMan.length, textPaint!!, width)
            cameraManLayout = cameraManBuilder.build()

            val dateBuilder =
                StaticLayout.Builder.obtain(date!!, 0, date.length, textPaint!!, (width - timeWidth).toInt())
            dateLayout = dateBuilder.build()

            val locationBuilder = StaticLayout.Builder.obtain(location!!, 0, location.length, textPaint!!, width)
            locationLayout = locationBuilder.build()

            val timeBuilder = StaticLayout.Builder.obtain(time!!, 0, time.length, timePaint!!, timeWidth.toInt())
            timeLayout = timeBuilder.build()
        } else {
            cameraManLayout = StaticLayout(
                cameraMan, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true
            )
            dateLayout = StaticLayout(
                date, textPaint, (width - timeWidth).toInt(),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true
            )
            locationLayout = StaticLayout(
                location, textPaint, width,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true
            )
            timeLayout = StaticLayout(
                time, timePaint, timeWidth.toInt(),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true
            )
        }
        val hcameraMan = cameraManLayout.height
        // The time and date share one row, so the row takes the taller of the two layouts.
        val hdateAndTime = Math.max(dateLayout.height, timeLayout.height)
        val hlocation = locationLayout.height
        val left = padding
        // "center" puts the top of the block at the vertical midpoint. Any other value anchors the
        // block to the bottom. For example, a height of 1920 with blocks of 60, 60 and 120 and
        // padding 44 gives 1920 − 240 − 44 = 1636.
        val top = when (waterMarkPosition) {
            "top" -> padding
            "center" -> bitmapHeight / 2f
            else -> bitmapHeight - hcameraMan - hdateAndTime - hlocation - padding
        }
        // Each block is drawn between save and restore, so the translations never add up from one
        // block to the next.
        canvas!!.save()
        canvas.translate(left, top)
        cameraManLayout.draw(canvas)
        canvas.restore()

        canvas.save()
        var mTop = top + hcameraMan
        canvas.translate(left, mTop)
        timeLayout.draw(canvas)
        canvas.restore()

        // Date sits to the right of the time, bottom-aligned with it
        canvas.save()
        // For example, a 60 px time beside a 120 px date that wraps onto two lines moves mTop up
        // by 60.
        mTop = mTop + timeLayout.height - dateLayout.height
        // The date starts after the time's width plus one padding gap.
        canvas.translate(left + timeWidth + padding, mTop)
        dateLayout.draw(canvas)
        canvas.restore()

        canvas.save()
        // The address begins below the taller of the time and the date.
        mTop = top + hcameraMan + hdateAndTime
        canvas.translate(left, mTop)
        locationLayout.draw(canvas)
        canvas.restore()
        return oldBitmap
    }

    /**
     * Draws the description as a single wrapped block. A null or empty description leaves the
     * bitmap untouched, and this path changes only textPaint.
     */
    private fun addNormalWaterMark(oldBitmap: Bitmap): Bitmap {
        if (TextUtils.isEmpty(waterMarkDes)) {
            return oldBitmap
        }
        val bitmapWidth = oldBitmap.width
        val bitmapHeight = oldBitmap.height
        var canvas: Canvas? = null
        canvas = Canvas(oldBitmap)
        val padding = Math.ceil(bitmapWidth / 25.0).toFloat()
        textPaint!!.textSize = padding
        val typeface = Typeface.createFromAsset(ApplicationContext.context.getAssets(), "fonts/OpenSans-Regular.ttf")
        textPaint.typeface = typeface
        if (waterMarkStyle == "darken") {
            textPaint!!.setShadowLayer(5f, 5f, 5f, Color.BLACK)
        } else if (waterMarkStyle == "translucent") {
            textPaint!!.setShadowLayer(5f, 5f, 5f, Color.argb(102, 0, 0, 0))
        } else {
            textPaint!!.setShadowLayer(5f, 5f, 5f, Color.BLACK)
        }
        val width = canvas.width * 3 / 4
        val cameraManLayout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(waterMarkDes, 0, waterMarkDes.length, textPaint!!, width).build()
        } else {
            StaticLayout(
                waterMarkDes, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true
            )

        }
        val hcameraMan = cameraManLayout.height
        canvas.save()
        // The positions follow the global path, but here only one block's height is subtracted for
        // the bottom case.
        when (waterMarkPosition) {
            "top" -> canvas.translate(padding, padding)
            "center" -> canvas.translate(padding, bitmapHeight / 2f)
            else -> canvas.translate(padding, bitmapHeight - hcameraMan - padding)
        }
        cameraManLayout.draw(canvas)
        canvas.restore()
        return oldBitmap
    }

    /**
     * A fluent builder in which each setter returns the same instance. isGlobal defaults to false,
     * and every other property must be set before build().
     */
    class Builder {
        lateinit var mContext: Context
        lateinit var waterMarkBean: WaterMarkBean
        var isGlobal = false
        lateinit var waterMarkDes: String
        lateinit var waterMarkStyle: String
        lateinit var waterMarkPosition: String

        fun setContext(context: Context): Builder {
            this.mContext = context
            return this
        }

        fun setWaterMarkBean(waterMarkBean: WaterMarkBean): Builder {
            this.waterMarkBean = waterMarkBean
            return this
        }

        fun setGlobal(global: Boolean): Builder {
            this.isGlobal = global
            return this
        }

        fun setWaterMarkDes(waterMarkDes: String): Builder {
            this.waterMarkDes = waterMarkDes
            return this
        }

        fun setWaterMarkStyle(waterMarkStyle: String): Builder {
            this.waterMarkStyle = waterMarkStyle
            return this
        }

        fun setWaterMarkPosition(waterMarkPosition: String): Builder {
            this.waterMarkPosition = waterMarkPosition
            return this
        }

        fun build(): WaterMarkTransformationUtil {
            return WaterMarkTransformationUtil(this)
        }
    }
}
