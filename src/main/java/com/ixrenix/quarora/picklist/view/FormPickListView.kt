/*
 * A form field that shows the options picked from a pick list and opens a picker screen when
 * tapped. PickListBuilder collects the title, the required and read-only flags, the multi-select
 * flag, the placeholder, the ui mode and the style. It then either constructs a new view or
 * applies these settings again to an existing one, in both cases through builder() followed by
 * initView(). refresh() loads values from FormViewData, while the picker result in onSafeClick and
 * the close icons on chips change the shared selectOptions list and report a copy through
 * PickListSelectCallBack when both an observer and a callback are set. In single-select mode the
 * chosen text goes into pickListContent; in multi-select mode each choice becomes a chip in the
 * FlexboxLayout and pickListContent is hidden. resetLayout adjusts alignment, padding and
 * background for each ui mode on every layout pass.
 */
package com.ixrenix.quarora.picklist.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.setBorder
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.util.WidgetUtil
import com.ixrenix.apaas.widget.view.DrawableTextView
import com.ixrenix.apaas.widget.view.FormBaseViewGroup
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.picklist.model.PickListOptionValue
import com.ixrenix.quarora.widget_master.R

class FormPickListView : FormBaseViewGroup, FormViewBehavior<Any> {

    /**
     * Shows the placeholder or the single selected text; in multi-select mode it is hidden once
     * chips exist.
     */
    private var pickListContent: TextView? = null

    /**
     * Tap target shown in multi-select mode while chips are present, so the picker can still be
     * opened after pickListContent is hidden.
     */
    private var pickListContentNull: TextView? = null

    /**
     * Chevron icon; hidden whenever the field is read-only.
     */
    private var navAngle: ImageView? = null

    /**
     * Holds one chip per selected option in multi-select mode; each chip's tag is the option key,
     * which initPickListOptionValue matches against.
     */
    private var flexBoxLayout: FlexboxLayout? = null

    private var mTitle: String? = null

    private var mRequired = false

    /**
     * The full option list handed to the picker; the isSelected flags on these shared objects are
     * rewritten in place before each opening and cleared when the picker returns nothing.
     */
    private var pickOptions: List<PickListOptionValue>? = null

    /**
     * Together with callBack, it must be non-null for a selection change to be reported.
     */
    private var viewObservable: ViewObservable? = null

    private var callBack: PickListSelectCallBack? = null

    /**
     * True only when the builder's string is exactly "1"; any other value, null included, means
     * single select.
     */
    private var multiSelectAble = false

    private var filterTitle: String? = null

    private var placeholder: String? = null

    private var viewStyle: ViewStyle? = null

    /**
     * Copied into the base class's mode by initView, and resetLayout switches on that mode.
     */
    private var uiMode: String = "plain"

    /**
     * The current selection, rebuilt by refresh and by the picker result and reduced by chip close
     * icons; callers only ever receive copies of it.
     */
    private val selectOptions by lazy { mutableListOf<PickListOptionValue>() }

    /**
     * The base constructor receives the ui mode and the multi-select flag as 1 or 0 before any
     * field here is assigned, so the builder's values are copied only afterwards.
     */
    constructor(context: Context, pickListBuilder: PickListBuilder) : super(
        context,
        pickListBuilder.uiMode,
        if ("1" == pickListBuilder.multiSelectAble) 1 else 0
    ) {
        builder(pickListBuilder)
        initView(false)
    }

    /**
     * Copies every builder setting into this view; it must run before initView, both on creation
     * and on reuse.
     */
    private fun builder(builder: PickListBuilder) {
        mTitle = builder.mTitle
        mRequired = builder.isRequired
        multiSelectAble = "1" == builder.multiSelectAble
        filterTitle = builder.filterTitle
        placeholder = builder.placeholder
        uiMode = builder.uiMode
        viewStyle = builder.viewStyle
        isReadOnly = builder.isReadOnly
    }

    private fun initView(viewReuse: Boolean) {
        // On reuse the views are already bound and have their listeners, so only what the builder
        // sets is applied again.
        if (viewReuse) {
            mode = uiMode
            titleView.setViewStyle(viewStyle)
            titleView.title = mTitle
            pickListContent?.text = if (TextUtils.isEmpty(placeholder)) "请选择" else placeholder
            pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
            setRequire(mRequired)
            setReadonly(isReadOnly)
            setClickEnabled(isReadOnly)
            resetLayout()
            return
        }

        // The first-time path binds the child views by id and loads the chevron icon before
        // applying the builder's settings.
        mode = uiMode
        pickListContent = findViewById(R.id.pick_list_content)
        pickListContent?.setSingleLine(false)
        pickListContentNull = findViewById(R.id.pick_list_content_null)
        navAngle = findViewById(R.id.nav_angle)
        flexBoxLayout = findViewById(R.id.flex_value_content_layout)
        val iconBitmap =
            IconDataManager.getIcon(context, "chevron-right", ThemeColor.flatLightBlack(), 20)
        navAngle?.setImageBitmap(iconBitmap)

        titleView.setViewStyle(viewStyle)
        titleView.title = mTitle
        pickListContent?.text = if (TextUtils.isEmpty(placeholder)) "请选择" else placeholder
        pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
        setRequire(mRequired)
        setReadonly(isReadOnly)
        // A single listener is shared by the text, the chip-area view and the chevron, so a tap on
        // any of them opens the same picker.
        val onSafeClickListener = object : OnSafeClickListener() {
            override fun onSafeClick(view: View) {
                this@FormPickListView.onSafeClick(view)
            }
        }
        pickListContent?.setOnClickListener(onSafeClickListener)
        pickListContentNull?.setOnClickListener(onSafeClickListener)
        navAngle?.setOnClickListener(onSafeClickListener)
        setClickEnabled(isReadOnly)
        resetLayout()
    }

    /**
     * Stores the flag and forwards it to the title view, which shows the required marker.
     */
    private fun setRequire(required: Boolean) {
        mRequired = required
        titleView.setRequire(required)
    }

    /**
     * Takes the read-only flag, so passing true disables all three tap targets.
     */
    private fun setClickEnabled(isReadOnly: Boolean) {
        pickListContent?.isEnabled = !isReadOnly
        pickListContentNull?.isEnabled = !isReadOnly
        navAngle?.isEnabled = !isReadOnly
    }

    override fun initContentView(context: Context?): View {
        return LayoutInflater.from(context).inflate(R.layout.pick_list_content, this, false)
    }

    override fun getView(): View {
        return this
    }

    /**
     * The selection is cleared first, so every path, including null data, starts from an empty
     * selectOptions; null data then returns without touching the views.
     */
    override fun refresh(data: FormViewData<Any>?) {
        selectOptions.clear()
        if (data == null) {
            return
        }
        // A null value shows the placeholder (the built-in default text when none is set); a
        // read-only field instead shows empty text and hides the chevron.
        if (data.value == null) {
            pickListContentNull?.visibility = GONE
            if (multiSelectAble) {
                flexBoxLayout?.removeAllViews()
                pickListContent?.text =
                    if (TextUtils.isEmpty(placeholder)) "请选择" else placeholder
                pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
                pickListContent?.visibility = VISIBLE
            } else {
                pickListContent?.text = if (TextUtils.isEmpty(placeholder)) "请选择" else placeholder
                pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
            }
            if (isReadOnly) {
                pickListContent?.text = ""
                navAngle?.visibility = GONE
            }
            return
        }
        // Any other value is treated as a list of PickListOptionValue; exceptions thrown while
        // building the views are printed and the partial state is left as is.
        val list = data.value as List<PickListOptionValue>
        try {
            // An empty list in multi-select mode removes the existing chips and shows the
            // placeholder.
            if (multiSelectAble) {
                if (list.isNotEmpty()) {
                    flexBoxLayout?.removeAllViews()

                    for (pickListViewValue in list) {
                        // The chip gets a three-argument copy, while selectOptions below gets a
                        // two-argument copy of the same key and text.
                        val itemView = createNewFlexItemTextView(
                            context,
                            PickListOptionValue(
                                pickListViewValue.key,
                                pickListViewValue.text,
                                "1"
                            )
                        )
                        flexBoxLayout?.addView(itemView)
                        selectOptions.add(
                            PickListOptionValue(
                                pickListViewValue.key,
                                pickListViewValue.text
                            )
                        )
                    }
                    // Once chips exist, the plain text is hidden and the chip-area view takes over
                    // as the tap target.
                    pickListContent?.visibility = GONE
                    pickListContentNull?.visibility = VISIBLE
                } else {
                    flexBoxLayout?.removeAllViews()
                    pickListContentNull?.visibility = GONE
                    pickListContent?.text =
                        if (TextUtils.isEmpty(placeholder)) "请选择" else placeholder
                    pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
                    pickListContent?.visibility = VISIBLE
                    if (isReadOnly) {
                        pickListContent?.text = ""
                        navAngle?.visibility = GONE
                    }
                }
            } else {
                // Single select uses only the first element: for a list [A, B], A's text is shown
                // and only A is stored. The text is black when editable and in placeholder color
                // when read-only.
                if (list.isNotEmpty()) {
                    pickListContent?.text = list[0].text
                    selectOptions.add(list[0])
                    if (isReadOnly) {
                        pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
                    } else {
                        pickListContent?.setTextColor(Color.BLACK)
                    }
                } else {
                    pickListContent?.text =
                        if (TextUtils.isEmpty(placeholder)) "请选择" else placeholder
                    if (isReadOnly) {
                        pickListContent?.text = ""
                        navAngle?.visibility = GONE
                    }
                    pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
                    selectOptions.clear()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * In read-only mode the text is cleared only while it still shows the default text or the
     * placeholder, so a real selection stays visible in placeholder color. In editable mode blank
     * text falls back to the placeholder and any other text turns black.
     */
    override fun setReadonly(readonly: Boolean) {
        isReadOnly = readonly
        if (isReadOnly) {
            if (pickListContent?.text == "请选择" || pickListContent?.text == placeholder) {
                pickListContent?.text = ""
            }
            pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
            navAngle?.visibility = GONE
        } else {
            val oldValue = pickListContent?.text
            if (oldValue.isNullOrBlank()) {
                pickListContent?.text = if (placeholder.isNullOrBlank()) "请选择" else placeholder
                pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
            } else {
                pickListContent?.setTextColor(Color.BLACK)
            }
            navAngle?.visibility = VISIBLE
            // In multi-select mode the chip-area view is shown here whether or not any chips
            // exist.
            if (multiSelectAble) {
                pickListContentNull?.visibility = VISIBLE
            }
        }
        setClickEnabled(isReadOnly)
    }

    /**
     * Public entry point for the required flag; it goes through setRequire so the title view is
     * updated as well.
     */
    override fun setRequired(required: Boolean) {
        mRequired = required
        setRequire(required)
    }

    /**
     * With luCheckLegal true, the error text and line are hidden; the message is set either way.
     * The observer is told because the height may change.
     */
    override fun refreshViewAfterValidate(luCheckLegal: Boolean, msg: String?) {
        errorTextView?.visibility = if (luCheckLegal) GONE else VISIBLE
        errorTextView?.text = msg
        errorLineView?.visibility = if (!luCheckLegal) VISIBLE else GONE
        viewObservable?.onViewHeightChange()
    }

    /**
     * resetLayout runs on every layout pass because the basic mode's corner radius depends on the
     * measured height.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        resetLayout()
    }


    /**
     * Marks the currently shown choices in pickOptions, then opens the picker with the title, the
     * filter title and the options. The lambda receives the picked options.
     */
    fun onSafeClick(v: View?) {
        initPickListOptionValue()
        ActivityInnerService.startPickListInnerActivity(
            context,
            mTitle,
            filterTitle,
            pickOptions
        ) { selectedOptions ->
            selectOptions.clear()
            if (multiSelectAble) {
                flexBoxLayout?.removeAllViews()
                if (selectedOptions.isEmpty()) {
                    // If pickOptions is null, the lambda returns here, so the placeholder is not
                    // restored and no change is reported.
                    for (option in pickOptions ?: return@startPickListInnerActivity) {
                        if (option.isSelected) option.isSelected = false
                    }
                    pickListContent?.visibility = VISIBLE
                    pickListContentNull?.visibility = GONE
                    pickListContent?.text =
                        if (TextUtils.isEmpty(placeholder)) "请选择" else placeholder
                    pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
                } else {
                    // Chips are built from the picker's own objects, while selectOptions stores
                    // new two-field copies.
                    for (pickListViewValue in selectedOptions) {
                        val itemView = createNewFlexItemTextView(
                            context,
                            pickListViewValue
                        )
                        flexBoxLayout?.addView(itemView)
                        selectOptions.add(
                            PickListOptionValue(
                                pickListViewValue.key,
                                pickListViewValue.text
                            )
                        )
                    }
                    pickListContent?.visibility = GONE
                    pickListContentNull?.visibility = VISIBLE
                }
            } else {
                // Single select keeps only the first picked option.
                if (selectedOptions.isNullOrEmpty()) {
                    for (option in pickOptions ?: return@startPickListInnerActivity) {
                        if (option.isSelected) option.isSelected = false
                    }
                    pickListContent?.text =
                        if (TextUtils.isEmpty(placeholder)) "请选择" else placeholder
                    pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
                } else {
                    pickListContent?.text = selectedOptions[0].text
                    pickListContent?.setTextColor(Color.BLACK)
                    selectOptions.add(
                        PickListOptionValue(
                            selectedOptions[0].key,
                            selectedOptions[0].text
                        )
                    )
                }
            }

            // Nothing is reported unless both the observer and the callback are set; the callback
            // then gets a new list holding the same elements, so changes to that list leave
            // selectOptions untouched.
            viewObservable ?: return@startPickListInnerActivity
            callBack ?: return@startPickListInnerActivity
            viewObservable?.onViewHeightChange()
            val list = mutableListOf<PickListOptionValue>().apply {
                addAll(selectOptions)
            }
            callBack?.onPickListSelectDidChange(list)
        }
    }

    /**
     * Rebuilds the isSelected flags from what is on screen: by displayed text in single-select
     * mode and by chip tag against option key in multi-select mode. For example, with chips tagged
     * a and c and options a, b, c, only a and c end up selected.
     */
    private fun initPickListOptionValue() {
        if (pickOptions == null) return

        if (!multiSelectAble) {
            for (pickOption in pickOptions!!) {
                pickOption.isSelected = false
                // The match is by text, so every option whose text equals the displayed text is
                // marked.
                if (pickOption.text == pickListContent?.text.toString()) pickOption.isSelected =
                    true
            }
        } else {
            val childCount = flexBoxLayout?.childCount
            if (childCount != 0) {
                for (pickOption in pickOptions!!) {
                    pickOption.isSelected = false
                    for (i in 0 until childCount!!) {
                        // The cast holds because every chip is made by createNewFlexItemTextView,
                        // which sets the option key as the tag.
                        val view: View = flexBoxLayout?.getChildAt(i) as DrawableTextView
                        if (pickOption.key == view.tag.toString()) pickOption.isSelected = true
                    }
                }
            } else {
                for (pickOption in pickOptions!!) {
                    pickOption.isSelected = false
                }
            }

        }
    }

    /**
     * Stores the list by reference; this view later changes the isSelected flags on these objects.
     */
    fun setPickListOptionValue(pickListOptionValue: List<PickListOptionValue>?) {
        pickOptions = pickListOptionValue
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    fun setCallBack(pickListSelectCallBack: PickListSelectCallBack) {
        this.callBack = pickListSelectCallBack
    }

    interface PickListSelectCallBack {
        /**
         * 选项变化后回调当前选中的选项
         */
        fun onPickListSelectDidChange(selectOptions: MutableList<PickListOptionValue>)
    }

    /**
     * Builds a one-line, centered, bordered chip with 3dp corners, tagged with the option key.
     * Editable chips get a close icon on the right whose listener removes the chip and its entry
     * in selectOptions; read-only chips have no icon, no listener and keep their default text
     * color.
     */
    private fun createNewFlexItemTextView(
        context: Context,
        optionValue: PickListOptionValue
    ): DrawableTextView {
        val textView = DrawableTextView(context)
        textView.isClickable = true
        textView.gravity = Gravity.CENTER
        textView.isSingleLine = true
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.text = optionValue.text
        textView.textSize = 12f
        textView.setBorder(1, ThemeColor.flatDarkGray()).setCornerRadius(DisplayUtil.dp2px(3f).toFloat())
        textView.tag = optionValue.key
        if (!isReadOnly) {
            val drawable = resources.getDrawable(R.drawable.lib_update_app_close)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            textView.setCompoundDrawables(null, null, drawable, null)
            textView.setTextColor(Color.BLACK)
            textView.setDrawableRightListener { view ->
                flexBoxLayout?.removeView(view)

                // Only the first entry with a matching key is removed; breaking right after the
                // removal also stops the iteration over the list that was just changed, which
                // would otherwise throw ConcurrentModificationException.
                loop@ for (option in selectOptions) {
                    if (option.key == optionValue.key) {
                        selectOptions.remove(option)
                        break@loop
                    }
                }
                // The number of remaining entries decides whether the chip area or the placeholder
                // text is shown.
                if (selectOptions.size > 0) {
                    pickListContent?.visibility = GONE
                    pickListContentNull?.visibility = VISIBLE
                } else {
                    pickListContent?.visibility = VISIBLE
                    pickListContentNull?.visibility = GONE
                    pickListContent?.text =
                        if (TextUtils.isEmpty(placeholder)) "请选择" else placeholder
                    pickListContent?.setTextColor(ThemeColor.xpePlaceholderTextColor())
                }

                viewObservable ?: return@setDrawableRightListener
                callBack ?: return@setDrawableRightListener
                viewObservable?.onViewHeightChange()
                val list = mutableListOf<PickListOptionValue>().apply {
                    addAll(selectOptions)
                }
                callBack?.onPickListSelectDidChange(list)
            }
        }
        val layoutParams = FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The relative padding is 2dp at start and end and 4dp at top and bottom; the margins
        // below are 2dp at start, top and end and zero at the bottom.
        val verticalPadding = WidgetUtil.dpToPixel(context, 4)
        val rightPadding = WidgetUtil.dpToPixel(context, 2)
        ViewCompat.setPaddingRelative(textView, rightPadding, verticalPadding, rightPadding, verticalPadding)
        val margin = WidgetUtil.dpToPixel(context, 2)
        layoutParams.setMargins(margin, margin, margin, 0)
        textView.layoutParams = layoutParams
        // The observer is told on every chip built, since each chip can add a row to the flexbox.
        viewObservable?.onViewHeightChange()
        return textView
    }

    /**
     * Applies per-mode alignment and padding, using 10dp as the base unit; a mode outside the
     * listed ones is left unchanged.
     */
    private fun resetLayout() {
        val dp2px = DisplayUtil.dp2px(10f)
        when (mode) {
            "basic" -> {
                pickListContent?.textAlignment = View.TEXT_ALIGNMENT_CENTER
                pickListContent?.setPadding(0, 0, 0, 0)
                (pickListContent?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    rightMargin = DisplayUtil.dp2px(10f)
                }
                (navAngle?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    rightMargin = DisplayUtil.dp2px(10f)
                }
                val padding = DisplayUtil.dp2px(5f)
                setContentViewMargin(Rect(padding, padding, padding, padding))
                val gradientDrawable = GradientDrawable()
                gradientDrawable.setStroke(DisplayUtil.dp2px(0.5f), ColorUtil.parseColor("#D4D4D4"))
                gradientDrawable.setColor(Color.WHITE)
                // Half the current height gives pill-shaped ends: for example, a height of 40px
                // gives a radius of 20px. Before the first layout the height is 0, so the radius
                // stays 0 until onLayout calls this again.
                gradientDrawable.cornerRadius = (height * 0.5).toFloat()

                contentView?.background = gradientDrawable
            }

            "compact" -> {
                pickListContent?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                pickListContent?.setPadding(0, 0, 0, 0)
            }

            "free" -> {
                pickListContent?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                pickListContent?.setPadding(0, 0, dp2px, 0)
                //多选模式下操作
                if (multiSelectAble) {
                    val dp2px12 = DisplayUtil.dp2px(12f)
                    // Multi-select in free mode indents the content by 12dp on the start side
                    // only.
                    setContentViewMargin(Rect(dp2px12, 0, 0, 0))
                }
            }

            "grid" -> {
                pickListContent?.textAlignment = View.TEXT_ALIGNMENT_CENTER
                pickListContent?.setPadding(0, 0, 0, 0)
            }
            "plain", "card" -> {
                pickListContent?.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                // End-aligned text with 10dp at the start and 20dp at the end.
                pickListContent?.setPadding(dp2px, 0, dp2px * 2, 0)
            }

        }
    }

    /**
     * setTitle and setContext must be called before create, and setTitle before viewReuse, because
     * builder() reads the lateinit title and create() reads the context; a missing value throws an
     * uninitialized-property error.
     */
    class PickListBuilder {

        lateinit var mTitle: String
        lateinit var mContext: Context
        var isRequired = false
        var isReadOnly = false
        /**
         * Only the exact string "1" enables multi-select in the view.
         */
        var multiSelectAble: String? = null
        get() = field
        var filterTitle: String ?= null
        get() = field
        var uiMode: String = "plain"
            get() = field
        var placeholder: String ?= null
        get() = field
        var viewStyle: ViewStyle ?= null
            get() = field

        fun setContext(context: Context): PickListBuilder {
            mContext = context
            return this
        }

        fun setTitle(title: String): PickListBuilder {
            mTitle = title
            return this
        }

        fun setRequired(b: Boolean): PickListBuilder {
            isRequired = b
            return this
        }

        fun setReadOnly(b: Boolean): PickListBuilder {
            isReadOnly = b
            return this
        }

        fun setMultiSelectAble(multiSelectAble: String): PickListBuilder {
            this.multiSelectAble = multiSelectAble
            return this
        }

        fun setFilterTitle(filterTitle: String): PickListBuilder {
            this.filterTitle = filterTitle
            return this
        }

        fun setUiMode(uiMode: String): PickListBuilder {
            this.uiMode = uiMode
            return this
        }

        fun setViewStyle(viewStyle: ViewStyle): PickListBuilder {
            this.viewStyle = viewStyle
            return this
        }

        fun setPlaceholder(placeholder: String?): PickListBuilder {
            this.placeholder = placeholder
            return this
        }

        /**
         * Builds a new view; the constructor copies these settings and binds the child views.
         */
        fun create(): FormPickListView {
            return FormPickListView(mContext, this)
        }

        fun viewReuse(view: FormPickListView): FormPickListView {
            view.builder(this)
            // The view is passed with viewReuse set, so initView keeps the bound views and
            // listeners and applies the title, placeholder, read-only state, mode and layout again.
            view.initView(true)
            return view
        }

    }
}
