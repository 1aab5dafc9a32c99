/*
 * A LinearLayout button that inflates layout_button_view and drives three children: a title text,
 * an icon drawn from an icon font, and a spacer between them. Setters change the look of the
 * button. setColor stores both colors and builds a GradientDrawable background that matches
 * buttonStyle. onSizeChanged calls setColor again with the stored colors, so size-dependent shapes
 * are rebuilt once the view has been measured. refresh writes the bound string into the title and
 * shows the spacer only when the title is non-empty and the icon is visible, so setIcon should run
 * before refresh. buttonStyle and isBorderVisible are read only inside setColor, so changing them
 * alone does not redraw anything.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager

class FormButton : LinearLayout, FormViewBehavior<String> {

    /**
     * Chooses the background shape in setColor; the new value takes effect only on the next
     * setColor call or size change.
     */
    var buttonStyle: FormButtonStyle = FormButtonStyle.NONE

    /**
     * Last colors passed to setColor, kept so that onSizeChanged can rebuild the background; both
     * are 0 until setColor has been called.
     */
    private var bgColor = 0
    private var borderColor = 0

    // 按钮标题及图标的字体粗细
    var fontWeight = ButtonFontWeight.NORMAL
        set(value) {
            // Applies the same weight to both title and icon, then invalidates both so the change
            // is redrawn.
            field = value
            titleView.fontWeight = value
            iconView.fontWeight = fontWeight
            iconView.invalidate()
            titleView.invalidate()
        }

    // 是否显示按钮边框
    var isBorderVisible = false

    /**
     * Stroke width in raw pixels rather than dp: 1 when the border is visible, and 0 otherwise,
     * which draws no stroke.
     */
    private val borderWidth: Int
        get() = if (isBorderVisible) 1 else 0

    // 按钮文本内容
    private lateinit var titleView: ButtonTextView

    // Icon 图标
    private lateinit var iconView: ButtonTextView

    // 图标和文本的间距
    private lateinit var marginView: View

    /**
     * Every constructor inflates the same layout into this view and resolves the three lateinit
     * children, which all setters and refresh depend on.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_button_view, this)
        titleView = findViewById(R.id.form_button_text)
        iconView = findViewById(R.id.form_button_icon)
        marginView = findViewById(R.id.form_button_margin)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_button_view, this)
        titleView = findViewById(R.id.form_button_text)
        iconView = findViewById(R.id.form_button_icon)
        marginView = findViewById(R.id.form_button_margin)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_button_view, this)
        titleView = findViewById(R.id.form_button_text)
        iconView = findViewById(R.id.form_button_icon)
        marginView = findViewById(R.id.form_button_margin)
    }

    /**
     * 设置按钮的标题以及 Icon 字体颜色
     **/
    fun setTitleColor(color: Int) {
        titleView.setTextColor(color)
        iconView.setTextColor(color)
    }

    /**
     * 设置按钮标题以及 Icon 图标字体大小
     **/
    fun setTextSize(textSize: Float) {
        titleView.setTextSize(textSize)
        iconView.setTextSize(textSize)
    }

    /**
     * 设置 Icon 图标
     **/
    fun setIcon(iconName: String) {
        // The font and the code point are both looked up by icon name; if either is missing, the
        // icon is cleared and set to GONE, which also makes the next refresh hide the spacer.
        val tf = IconDataManager.getIconTypeFace(iconName, context)
        val text = IconDataManager.getIconUnicode(iconName)
        if (tf == null || text == null) {
            iconView.text = null
            iconView.visibility = View.GONE
            return
        }
        // 设置图标
        iconView.typeface = tf
        iconView.text = text
        iconView.visibility = View.VISIBLE
    }

    fun setPadding(needPadding: Boolean) {
        // Does nothing if the container is not in the layout; 5 dp is converted to pixels and
        // applied to the top and bottom only.
        val containerView: LinearLayout = findViewById(R.id.form_button_container) ?: return
        val padding = if (needPadding) DisplayUtil.dp2px(5F) else 0
        containerView.setPadding(0, padding, 0, padding)
    }

    /**
     * 设置按钮背景颜色
     *
     * 1. 背景色(按钮颜色)
     * 2. 边框颜色
     **/
    fun setColor(bgColor: Int, borderColor: Int) {
        this.bgColor = bgColor
        this.borderColor = borderColor
        when (buttonStyle) {
            FormButtonStyle.ROUND -> {
                // 圆头按钮, 圆角 3 dp
                val cornerRadius = DisplayUtil.dp2px(3F)
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(bgColor)
                    setCornerRadius(cornerRadius.toFloat())
                    setStroke(borderWidth, borderColor)
                }
            }
            FormButtonStyle.CIRCLE -> {
                // 圆形按钮, 半径为按钮高度的 5 / 10
                if (0 >= height) {
                    return
                }
                // A radius of half the height gives fully rounded ends, e.g. height 80 px gives
                // radius 40; the shape becomes an oval only when width equals height.
                val cornerRadius = (height * 0.5).toInt()
                // 如果宽高一致, 则绘制正圆
                val shape =
                    if (height == width) GradientDrawable.OVAL
                    else GradientDrawable.RECTANGLE
                background = GradientDrawable().apply {
                    this.shape = shape
                    setColor(bgColor)
                    setCornerRadius(cornerRadius.toFloat())
                    setStroke(borderWidth, borderColor)
                }
            }
            FormButtonStyle.RECTANGLE -> {
                // 方头按钮
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(bgColor)
                    setStroke(borderWidth, borderColor)
                }
            }
            // Shape is left at the GradientDrawable default, with no corner radius.
            FormButtonStyle.NONE -> {
                // 默认按钮
                background = GradientDrawable().apply {
                    setColor(bgColor)
                    setStroke(borderWidth, borderColor)
                }
            }
        }
    }

    override fun refresh(data: FormViewData<String>?) {
        // A null data object or null value shows an empty title.
        val content = data?.value ?: ""
        titleView.text = content

        // 标题不为空且图标可见时，显示间距
        if (!TextUtils.isEmpty(data?.value) && iconView.visibility == View.VISIBLE) {
            marginView.visibility = View.VISIBLE
        } else {
            marginView.visibility = View.GONE
        }
    }

    override fun getView(): View {
        return this
    }

    override fun setReadonly(readonly: Boolean) {
        // Read-only disables the whole button rather than just changing its look.
        isEnabled = !readonly
    }

    override fun setHidden(hidden: Boolean) {
        visibility = if (hidden) View.GONE else View.VISIBLE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rebuilds the background with the stored colors so that the CIRCLE radius follows the new
        // height.
        setColor(bgColor, borderColor)
    }
}
