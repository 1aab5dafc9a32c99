/*
 * A form field that shows a location value as text and offers a map button whose clicks go to a
 * callback. initContentView inflates the layout and sets visibility per mode. refresh then writes
 * the value into either one field, or a region field plus a detail field, depending on regionMark
 * and mode. Every change to the content text is reported to the callback, and changes that affect
 * height notify viewObservable. The mode also fixes the read-only state and whether the map button
 * responds.
 */
package com.ixrenix.apaas.widget.view.address

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.util.ImageUtils
import com.ixrenix.apaas.widget.util.RemoveDuplicateUtil
import com.ixrenix.apaas.widget.util.SolveTextViewScrollUtil
import com.ixrenix.apaas.widget.view.FormBaseViewGroup

class FormAddress constructor(context: Context,mode :String?, orientation : Int?):
    FormBaseViewGroup(context,mode,orientation), FormViewBehavior<LocationValue> {

    var callback : FormAddressCallback? = null

    private var contentTextView: AddressEditText?= null
    private var smallImageView: ImageView? = null
    private var bigImageView: ImageView? = null
    private var regionTextView: AddressEditText?= null
    private var line: View?= null
    var viewObservable: ViewObservable? = null
    /**
     * Holds the last value passed to refresh. The map button's enabled state is computed from it.
     */
    private var currentValue: LocationValue? = null
    /**
     * Only false hides the region field and its divider; setting true does not show them again. If
     * the views are not built yet, nothing is hidden.
     */
    var regionMark : Boolean = false
        set(value) {
            field = value
            if (!value) {
                if (regionTextView != null) {
                    regionTextView?.visibility = GONE
                }
                if (line != null) {
                    line?.visibility = GONE
                }
            }
        }

    override fun initContentView(context: Context): View {
        val contentview =
            LayoutInflater.from(context).inflate(R.layout.layout_address_with_regisons,this,false)
        regionTextView = contentview.findViewById(R.id.address_region)
        contentTextView = contentview.findViewById(R.id.address_content)
        line = contentview.findViewById(R.id.line)
        smallImageView = contentview.findViewById(R.id.address_small_image)
        contentTextView?.let {
            // In basic and grid modes the content is read-only. Other modes get the
            // scroll-handling touch listener instead.
            if ("basic" == mode || "grid" == mode) {
                it.setReadOnly(true)
            } else {
                it.setOnTouchListener(SolveTextViewScrollUtil(it))
            }
        }

        contentTextView?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // setText in refresh also triggers this, so the callback hears programmatic updates as
            // well as typing.
            override fun afterTextChanged(s: Editable?) {
                callback?.onEditTextChanged(s.toString())
            }

        })
        bigImageView = contentview.findViewById(R.id.address_big_image)
        // In basic mode the map button gets no click listener at all.
        if ("basic" != mode) {
            bigImageView?.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    if (isBigImageViewClickAble()) {
                        return
                    }
                    switchToMapActivity()
                }
            })
        }


        // This runs after every view has been looked up, because it toggles their visibility.
        relayout()
        return contentview
    }

    override fun refresh(data: FormViewData<LocationValue>) {
        currentValue = data.value
        // Province, city and district are each translated and joined without separators. In
        // compact mode the detail is appended and everything goes into the one content field.
        // Otherwise the region parts fill the region field and the detail fills the content field.
        if (regionMark) {
            if (mode == "compact") { //全部放在同一个edit里面
                contentTextView?.setText(
                    translate(currentValue?.province?: "") +
                            translate(currentValue?.city?: "") +
                            translate(currentValue?.district?: "") +
                            translate(currentValue?.detailaddr?: ""),
                    TextView.BufferType.EDITABLE)
            } else {
                regionTextView?.setText(
                    translate(currentValue?.province?: "") +
                            translate(currentValue?.city?: "") +
                            translate(currentValue?.district?: ""))
                contentTextView?.setText(
                    translate(currentValue?.detailaddr?: ""),
                    TextView.BufferType.EDITABLE)
            }
        } else {
            // Without regionMark, address and poiname are combined through RemoveDuplicateUtil and
            // shown as one translated string.
            contentTextView?.setText(
                translate(RemoveDuplicateUtil.removeDuplicate(data.value?.address, data.value?.poiname)),
                TextView.BufferType.EDITABLE)
        }
        // This is recomputed on every refresh so the button's grey state follows the new value.
        updateBigImageViewStatus(isBigImageViewClickAble())
        viewObservable?.onViewHeightChange()
    }

    // Returns true when the map button should be disabled (shown greyed and not clickable)
    private fun isBigImageViewClickAble() : Boolean {
        // If both latitude and longitude are non-zero, or the address is non-blank, the button is
        // enabled. For example, latitude 0.0, longitude 120.0 and a blank address fall through, so
        // the result is just isReadOnly.
        if (currentValue != null) {
            if (currentValue!!.latitude != 0.0 && currentValue!!.longitude != 0.0) {
                return false
            }
            if (!currentValue!!.address.isNullOrBlank()) {
                return false
            }
        }
        return isReadOnly
    }

    override fun getView(): View {
        return this
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // The error text and error line appear together only when the value is illegal. A null
        // message clears the text.
        errorTextView.visibility = if (isLegal) View.GONE else View.VISIBLE
        errorTextView.text = if (msg != null) translate(msg) else null
        errorLineView.visibility = if (isLegal) View.GONE else View.VISIBLE
        viewObservable?.onViewHeightChange()
    }

    override fun setRequired(isRequired: Boolean) {
        titleView.setRequire(isRequired)
        viewObservable?.onViewHeightChange()
        // Dropping the requirement also hides any error left from an earlier validation.
        if (!isRequired) {
            refreshViewAfterValidate(true,"")
        }
    }

    override fun setReadonly(readonly: Boolean) {
        // Basic and compact modes are read-only whatever is passed. setHint and setContentColor
        // read this flag at call time, so call this first.
        isReadOnly = readonly || mode == "basic" || mode == "compact"
        contentTextView?.let {
            it.isCursorVisible = !isReadOnly
            it.isFocusable = !isReadOnly
            it.isFocusableInTouchMode = !isReadOnly
        }
    }

    /**
     * The parameter shadows the field; refresh passes the result of isBigImageViewClickAble. The
     * grey call gets 0.3f when disabled and 1.0f otherwise.
     */
    private fun updateBigImageViewStatus(isReadOnly: Boolean) {
        if (bigImageView == null) {
            return
        }

        if (isReadOnly) {
            ImageUtils.setImageBecomeGray(bigImageView!!, 0.3f)
        } else if (!isReadOnly) {
            ImageUtils.setImageBecomeGray(bigImageView!!, 1.0f)
        }
    }

    public fun setTitle(title: String) {
        titleView.setTitle(translate(title))
        // In basic and grid modes the title's visibility is left as laid out.
        if (mode != "basic" && mode != "grid") {
            titleView.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    public fun setHint(hint: String?) {
        // A read-only field shows no hint. Otherwise a blank hint falls back to a fixed default
        // key.
        contentTextView?.hint = if (isReadOnly) "" else
            (if (hint.isNullOrBlank()) translate("请选择地址") else
                translate(hint))
    }

    public fun setContentColor(color: String?) {
        // The fallback colour given to ColorUtil depends on the read-only state at the time of the
        // call.
        val defColor : Int = if (isReadOnly) ThemeColor.flatDarkGray() else ThemeColor.flatLightBlack()
        contentTextView?.setTextColor(ColorUtil.parseColor(color, defColor))
    }

    public fun setFontSize(fontSize: String?) {
        // Font size applies only in basic mode, with 14f as the fallback given to SafeParser.
        if (mode != "basic") {
            return
        }
        contentTextView?.textSize = SafeParser.safeToFloat(fontSize, 14f)
    }

    private fun switchToMapActivity() {
        // Only card, free, plain and compact modes may reach the callback; grid clicks stop here.
        when(mode) {
            "card", "free", "plain", "compact" -> {
            }
            else -> return
        }
        // This repeats the disabled check, so a greyed button never reaches the callback.
        if (isBigImageViewClickAble()) {
            return
        }
        callback?.onClick(this)
    }

    private fun relayout() {
        // Unknown modes keep the visibility from the inflated layout.
        when(mode) {
            "card", "plain" -> {
                bigImageView?.visibility = View.VISIBLE
                smallImageView?.visibility = View.GONE
            }
            "free" -> {
                bigImageView?.visibility = View.VISIBLE
                smallImageView?.visibility = View.GONE
                // Free mode also indents the content 12dp from the left, with 5dp top and bottom
                // margins and no right margin.
                val left = DisplayUtil.dp2px(12f)
                val tbMargin = DisplayUtil.dp2px(5f)
                setContentViewMargin(Rect(left, tbMargin, 0, tbMargin))
            }
            "grid","basic" -> {
                bigImageView?.visibility = View.GONE
                smallImageView?.visibility = View.VISIBLE
            }
            "compact" -> {
                bigImageView?.visibility = View.VISIBLE
                smallImageView?.visibility = View.GONE
                // Compact mode hides the region field because refresh puts the region into the
                // content field.
                line?.visibility = View.GONE
                regionTextView?.visibility = View.GONE
            }
            else -> {}
        }
    }
}
