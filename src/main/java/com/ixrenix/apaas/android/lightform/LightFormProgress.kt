/*
 * A status bar with a close icon on the left and a title on the right, showing a percentage or a
 * success or failure message. The `progress` setter clamps the value and rewrites the title. The
 * `style` setter calls `updateStyle` to reapply the icon, colors and text. In PROGRESS style
 * `onDraw` paints the filled share in a light color and the rest in `bgPaint`. Taps on the bar and
 * on the close icon go to `callBack`, together with the current style.
 */
package com.ixrenix.apaas.android.lightform

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

class LightFormProgress : LinearLayout {

    var callBack: LightFormProgressCallBack? = null

    var progress: Int = 0
        set(value) {
            // The check runs before clamping. Setting 150 while at 100 still rewrites the title.
            if (value == field) return

            // 限制在 0..100 之间
            field = if (value < 0) 0 else value
            if (value > 100) field = 100

            titleView.text = translate("下载进度：\\(var)%", field.toString())

            invalidate()
        }

    var style: ProgressStyle = ProgressStyle.PROGRESS
        get() = field
        set(value) {
            // Unchanged values skip the reapply and redraw.
            if (field == value) return
            field = value
            // Recolors everything before the redraw.
            updateStyle()
            invalidate()
        }

    //关闭按钮
    private val closeView = ImageView(context)

    //标题
    private val titleView = TextView(context)

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Reloads the close icon at size 18 in the button color, then applies the title and background
     * colors and the text for the style.
     */
    private fun updateStyle() {
        closeView.setImageBitmap(IconDataManager.getIcon(context, "close", style.buttonColor, 18))

        titleView.setTextColor(style.titleColor)
        setBackgroundColor(style.bgcolor)

        when (style) {
            ProgressStyle.PROGRESS -> {
                titleView.text = translate("下载进度：\\(var)%", progress.toString())
            }
            ProgressStyle.SUCCESS -> {
                titleView.text = translate("插件下载成功，如表单无法正常加载，点击重启应用")
            }
            ProgressStyle.FAILURE -> {
                titleView.text = translate("插件下载失败，如表单无法正常加载，点击重新下载")
            }
        }
    }

    /**
     * Runs after the view and paint initializers above, which it and `updateStyle` use.
     */
    init {
        val layoutParams = LayoutParams(DisplayUtil.dp2px(44f), LayoutParams.MATCH_PARENT)
        closeView.scaleType = ImageView.ScaleType.CENTER
        addView(closeView, layoutParams)

        titleView.textSize = 12f
        titleView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        progressPaint.color = ColorUtil.parseColor("#CCF1FF")
        // Set once from the initial PROGRESS style; `bgPaint` is only drawn in PROGRESS style.
        bgPaint.color = style.bgcolor

        // A LinearLayout skips `onDraw` by default, so this is needed for the fill to appear.
        setWillNotDraw(false)

        updateStyle()

        this.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                callBack?.didTouchProgress(style)
            }
        })

        // The close icon has its own listener, so its taps report close rather than the bar tap.
        closeView.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                callBack?.didTouchClose(style)
            }
        })
    }


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (style != ProgressStyle.PROGRESS) return
        // With width 300 and progress 45, this gives 135 px; the result is truncated.
        val progressWidth = (width * (progress * 1.0f / 100)).toInt()
        val progressRect = Rect(0, 0, progressWidth, height)
        canvas?.drawRect(progressRect, progressPaint)

        // At 100% the fill covers the whole width, so no background remains to draw.
        if (width == progressWidth) return
        val bgRect = Rect(progressWidth, 0, width, height)
        canvas?.drawRect(bgRect, bgPaint)
    }

}
