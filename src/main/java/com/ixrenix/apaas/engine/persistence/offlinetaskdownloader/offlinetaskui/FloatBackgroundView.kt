/*
 * Captures a shrunken snapshot of the hosting activity's content, blurs it with RenderScript and
 * shows it as this view's image. makeBlur resolves the decor view through a live activity. It
 * draws either the decor view's first LinearLayout child or the decor view itself at one tenth
 * scale, then blurs the result with radius 10. Any exception is printed, and the current image
 * stays as it is.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

class FloatBackgroundView(context: Context) : androidx.appcompat.widget.AppCompatImageView(context) {

    init {
        id = 8888
        setBackgroundColor(Color.WHITE)
    }

    /**
     * Yields null when the context isn't an Activity or is finishing or destroyed, which makes
     * makeBlur return early.
     */
    private fun getActivity(): Activity?{
        val activity = context as? Activity
        return if (activity == null){
            null
        }else{
            if (activity.isDestroyed || activity.isFinishing){
                null
            }else {
                activity
            }
        }
    }

    private fun getDecorView():ViewGroup?{
        val activity = getActivity()
        return activity?.window?.decorView as? ViewGroup
    }

    /**
     * Each side is one tenth of the view's, so a 1080x2400 view gives 108x240 pixels; below 10
     * pixels a side becomes 0, createBitmap throws, and makeBlur catches it.
     */
    private fun toBitmap(view: View, bWidth: Int, bHeight: Int): Bitmap {

        val bitmap: Bitmap = Bitmap.createBitmap(
            bWidth / 10,
            bHeight / 10,
            Bitmap.Config.ARGB_8888
        )

        // 利用bitmap生成画布
        val canvas = Canvas(bitmap)

        // This fill shows through wherever the drawn view leaves pixels transparent.
        canvas.drawColor(Color.parseColor("#417AE7"))

        // 把view中的内容绘制在画布上
        canvas.scale(0.1f, 0.1f)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Only child 0 is checked; an empty group or a non-LinearLayout child yields null, so makeBlur
     * falls back to the decor view.
     */
    private fun findView(viewGroup: ViewGroup):View?{
        val childView = viewGroup.getChildAt(0)
        return childView as? LinearLayout
    }

    fun makeBlur(){
        val decorView = getDecorView() ?: return
        try {
            // 优先使用页面根布局, 找不到时使用decor view
            val realView = findView(decorView)
            val blurBitmap = blurBitmap(
                if (realView != null)toBitmap(realView, realView.width, realView.height) else toBitmap(
                    decorView,
                    decorView.width,
                    decorView.height
                ), 10
            )
            // FIT_START scales the small bitmap up, keeping its aspect ratio, and aligns it to the
            // top-left.
            scaleType = ImageView.ScaleType.FIT_START
            setImageBitmap(blurBitmap)
        }catch (exception: Exception){
            exception.printStackTrace()
        }
    }

    /**
     * Writes into a new bitmap of the same size; ScriptIntrinsicBlur takes radii above 0 up to 25,
     * so 10 fits.
     */
    private fun  blurBitmap(bitmap: Bitmap, blurRadius: Int): Bitmap {
        val outBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val renderScript = RenderScript.create(context)
        val blurInAlloc = Allocation.createFromBitmap(renderScript, bitmap)
        val blurOutAlloc = Allocation.createFromBitmap(renderScript, outBitmap)
        val blurScript = ScriptIntrinsicBlur.create(
            renderScript,
            Element.U8_4(renderScript)
        )
        blurScript.setRadius(blurRadius.toFloat())
        blurScript.setInput(blurInAlloc)
        blurScript.forEach(blurOutAlloc)
        blurOutAlloc.copyTo(outBitmap)
        blurScript.destroy()
        renderScript.destroy()
        return outBitmap
    }
}
