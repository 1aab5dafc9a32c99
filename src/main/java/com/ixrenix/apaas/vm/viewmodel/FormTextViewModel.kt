/*
 * Shows a read-only text label in a form. setModel copies the text and color from a FormTextBean.
 * viewDidLoad styles a FormTextView in sequence: length cap, sheet style, alignment, size, border,
 * weight, color, line limit and visibility. It then displays the text. The engine sets and reads
 * the text through updateValue and fetchValue, and each update also reports a height change.
 * printContent pads or cuts the text to a character width. The "color" and "textcolor" properties
 * recolor the label at runtime.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.common.transform
import com.ixrenix.apaas.vm.model.widget.FormTextBean
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.TextAlign
import com.ixrenix.apaas.vm.protocol.TextContentCtrl
import com.ixrenix.apaas.vm.protocol.fixToLength
import com.ixrenix.apaas.widget.view.FormTextView

open class FormTextViewModel : FormControlViewModel(), SimpleValueProtocol, BluePrintContentProtocol, TextContentCtrl {
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * The font color string. setModel and setColor write it, and viewDidLoad uses it as the
     * starting font color.
     */
    private var color: String? = null
    override var textValue: String? = null

    override var fontSize: Int = 14

    /**
     * Every read is computed from theModel.textAlign through TextAlign.match, on each access.
     */
    override var alignment: TextAlign = TextAlign.Left
        set(value) {
            field = value
        }
        get() {
            return TextAlign.match(theModel.textAlign)
        }

    private val theModel: FormTextBean
        get() = model as FormTextBean

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        textValue = theModel.value
        color = theModel.color
    }

    public override fun initView(context: Context): FormViewBehavior<*> {
        return FormTextView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        val view = formViewBehavior as FormTextView
        var fontColor = color
        val maxLengthStr = theModel.maxLength
        // No fallback is given here, and the cap is applied only when the parsed value is above
        // zero.
        val maxLength = SafeParser.safeToInt(maxLengthStr)
        if (maxLength > 0) {
            view.setTextMaxLength(maxLength)
        }
        if (viewStyle == ViewStyle.Sheet) {
            view.setTextColor(Color.BLACK)
            view.setGravity(Gravity.CENTER)
        }
        if (!TextUtils.isEmpty(theModel.textAlign)) {
            val alignId = TextAlign.match(theModel.textAlign).value
            view.setGravity(alignId)
        }
        if (!TextUtils.isEmpty(theModel.fontSize)) {
            val fontSize = theModel.fontSize
            view.setTextSize(fontSize.transform())
        }
        if ("1" == theModel.borderVisible) {
            view.setStrokeWidth(1)
            if (TextUtils.isEmpty(fontColor)) {
                fontColor = "#4A4A4A"
            }
            view.setBackgroundGradientDrawable(
                ColorUtil.parseColor(backGroundColor),
                ColorUtil.parseColor(fontColor, Color.BLACK)
            )
        } else {
            // Without a border, no default color applies, so an empty color ends up as black text.
            view.setStrokeWidth(0)
            view.setBackgroundGradientDrawable(
                ColorUtil.parseColor(backGroundColor),
                ColorUtil.parseColor(fontColor, Color.BLACK)
            )
        }
        if (!TextUtils.isEmpty(theModel.fontWeight) && "bold" == theModel.fontWeight) {
            view.paint.isFakeBoldText = true
        }
        val lineNumberStr = theModel.lineNumber
        // A missing or unparseable line count falls back to Integer.MAX_VALUE. Zero or negative
        // values also mean unlimited. Overflowing text is cut with an ellipsis at the end.
        val lineNumber = SafeParser.safeToInt(lineNumberStr, Integer.MAX_VALUE)
        view.setTextColor(if (!TextUtils.isEmpty(fontColor)) ColorUtil.parseColor(fontColor, Color.BLACK) else Color.BLACK)
        view.maxLines = if (lineNumber > 0) lineNumber else Integer.MAX_VALUE
        view.ellipsize = TextUtils.TruncateAt.END
        view.visibility = if (isHidden) View.GONE else View.VISIBLE
        updateView(textValue ?: "")
    }

    /**
     * The label sizes to its content in both directions.
     */
    override fun createLayoutParam(): YogaLayoutS.LayoutParams {
        return YogaLayoutS.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun setProperty(property: String?, value: String?) {
        super.setProperty(property, value)
        when (property) {
            "color", "textcolor" -> setColor(value)
        }
    }

    override fun printContent(limitCharNumber: Int): MutableList<BluePrintContent> {
        val result = mutableListOf<BluePrintContent>()
        // Empty or null text prints nothing, which also makes the non-null assertion on the next
        // line hold.
        if (TextUtils.isEmpty(textValue)) {
            return result
        }
        val fixText = textValue!!.fixToLength(limitCharNumber, TextAlign.match(theModel.textAlign))
        result.add(BluePrintTextContent(fixText))
        return result
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        updateView(value?.toString() ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return textValue
    }

    private fun updateView(value: String) {
        textValue = value
        behavior?.refresh(FormViewData(textValue))
        // Reported after every refresh, because new text can change the label's wrapped height.
        onViewHeightChange()
    }

    private fun setColor(color: String?) {
        // The color is stored so that a later viewDidLoad uses it too. Unlike viewDidLoad, no
        // fallback color is passed to parseColor here.
        this.color = color
        (behavior as? FormTextView)?.setTextColor(ColorUtil.parseColor(color))
    }
}
