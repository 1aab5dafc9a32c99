/*
 * Shows a list of button items in one of three layouts picked by a style string: a row of joined
 * segments, a set of separate tags, or one overflow icon that opens a popup menu. Taps on any item
 * go to one listener, which gets the item and its position. refresh clears the old children and
 * the shared items list, refills items, then builds the layout for the current style. Style is
 * read only during that rebuild, but the listener is looked up when a tap happens. An item whose
 * isEnabled is true is drawn greyed and its view is disabled.
 */
package com.ixrenix.apaas.widget.view.buttongroup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol
import com.ixrenix.apaas.widget.view.memberpicker.tag.FlowLayout
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagAdapter
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagFlowLayout

/**
 * Built only in code; it is a vertical-less LinearLayout host whose single child is the layout
 * made for the current style.
 */
@SuppressLint("ViewConstructor")
class FormButtonGroupView(context: Context) : LinearLayout(context), FormViewBehavior<Any?>,
    NotRebuildViewProtocol {

    private val mContext: Context = context

    /**
     * Current items, cleared and refilled on every refresh. The separate-style adapter and the
     * dropdown tap both read this same list, so they see whatever the last refresh put in it.
     */
    private val items: MutableList<ButtonGroupItemValue> = mutableListOf()

    private var onButtonGroupItemClickListener: OnButtonGroupItemClickListener? = null

    /**
     * Any value that does not match DROPDOWN or SEPARATE builds the group layout through the else
     * branch.
     */
    private var style: String = ButtonGroupStyle.GROUP.value

    /**
     * Told about a height change each time the children are cleared; stays null until
     * setViewObservable is called.
     */
    private var viewObservable: ViewObservable? = null

    @Suppress("UNCHECKED_CAST")
    override fun refresh(data: FormViewData<Any?>) {
        (data.value as List<ButtonGroupItemValue>?)?.let {
            addButtonGroupItemViews(it)
        }
    }

    override fun getView(): View {
        return this
    }

    private fun addButtonGroupItemViews(buttonGroupItemValue: List<ButtonGroupItemValue>): ViewGroup {
        // Clearing first keeps repeated refreshes from stacking children or duplicating items.
        cleanAllButtonGroupItemViews()
        buttonGroupItemValue.forEach {
            items.add(it)
        }
        when (ButtonGroupStyle.match(style)) {
            ButtonGroupStyle.DROPDOWN -> createDropdownStyleView()
            ButtonGroupStyle.SEPARATE -> createSeparateStyleView()
            else -> createGroupStyleView()
        }
        // Layout params and padding (20dp left and right, 4dp top and bottom) are set again on
        // every rebuild.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        this.setPadding(
            DisplayUtil.dp2px(20f),
            DisplayUtil.dp2px(4f),
            DisplayUtil.dp2px(20f),
            DisplayUtil.dp2px(4f)
        )
        requestLayout()
        return this
    }

    private fun cleanAllButtonGroupItemViews() {
        removeAllViews()
        items.clear()
        // Sent after the old children are removed but before the new ones are added.
        viewObservable?.onViewHeightChange()
    }

    private fun createDropdownStyleView() {
        val imageView = ImageView(mContext)
        imageView.layoutParams = LayoutParams(DisplayUtil.dp2px(24f), DisplayUtil.dp2px(24f))
        imageView.scaleType = ImageView.ScaleType.FIT_START
        val normalColor = Color.BLACK
        val icon = IconDataManager.getIcon(mContext, "moreaction-f", normalColor, 24)
        imageView.setImageBitmap(icon)

        // The popup is rebuilt on each tap from the items list as it stands at that moment.
        imageView.setOnSafeClickListener {
            initPopupMenuView(items)
        }
        addItemView(imageView)
    }

    private fun createGroupStyleView() {
        val container = FlexboxLayout(mContext)
        val lp = FlexboxLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        container.justifyContent = JustifyContent.FLEX_START
        // Segments stay on one row and never wrap to a second line.
        container.flexWrap = FlexWrap.NOWRAP
        container.flexDirection = FlexDirection.ROW
        container.alignItems = AlignItems.CENTER
        items.indices.forEach { index ->
            val groupItem = LayoutInflater.from(mContext)
                .inflate(
                    R.layout.layout_buttongroup_group_item,
                    container,
                    false
                ) as LinearLayout
            // A true isEnabled picks the placeholder colour, matching the disabled view set below.
            val iconColor = if (items[index].isEnabled) {
                ThemeColor.xpePlaceholderTextColor() //禁用状态使用占位文字颜色
            } else {
                Color.BLACK
            }
            val icon = IconDataManager.getIcon(mContext, items[index].icon, iconColor, 16)
            val tv1: View
            if (items[index].text.isNotEmpty()) {
                // have text
                tv1 = TextView(mContext)
                tv1.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                // Raw pixel values, not converted from dp like the other sizes.
                tv1.setPadding(4, 2, 4, 2) // left, top, right, bottom
                val drawable = BitmapDrawable(resources, icon)
                // setCompoundDrawables draws nothing unless the drawable already has bounds, so
                // they are set to its natural size.
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                tv1.setCompoundDrawables(drawable, null, null, null)
                tv1.text = translate(items[index].text)
                tv1.textSize = 13f
                tv1.minWidth = DisplayUtil.dp2px(40f)
                tv1.minHeight = DisplayUtil.dp2px(32f)
                tv1.setTextColor(if (items[index].isEnabled) ThemeColor.xpePlaceholderTextColor() else Color.BLACK)
                tv1.textAlignment = TEXT_ALIGNMENT_CENTER
                tv1.gravity = Gravity.CENTER
                // The view's enabled state is the inverse of the item flag, so a flagged item does
                // not react to taps.
                tv1.isEnabled = !items[index].isEnabled
                updateViewBackground(tv1, index)
                // index is captured per item, and items[index] is read at tap time from the shared
                // list.
                tv1.setOnSafeClickListener {
                    onButtonGroupItemClickListener?.onButtonGroupItem(items[index], index)
                }
                groupItem.addView(tv1)
            } else {
                // only icon
                tv1 = ImageView(mContext)
                tv1.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                tv1.scaleType = ImageView.ScaleType.CENTER
                tv1.minimumWidth = DisplayUtil.dp2px(40f)
                tv1.minimumHeight = DisplayUtil.dp2px(32f)
                tv1.setImageBitmap(icon)
                tv1.isEnabled = !items[index].isEnabled
                updateViewBackground(tv1, index)
                tv1.setOnSafeClickListener {
                    onButtonGroupItemClickListener?.onButtonGroupItem(items[index], index)
                }
                groupItem.addView(tv1)
            }
            groupItem.gravity = Gravity.CENTER
            container.addView(groupItem, lp)
        }
        addItemView(container)
    }

    /**
     * Picks the segment shape from the position. With 3 items, index 0 gets the left shape, 1 the
     * middle shape and 2 the right shape. With 2 items they get left and right. A lone item gets
     * the single shape.
     */
    private fun updateViewBackground(tv1: View, index: Int) {
        if (index == 0) {
            if (items.size == 1) {
                tv1.setBackgroundResource(R.drawable.bg_group_single_item)
            } else {
                tv1.setBackgroundResource(R.drawable.bg_group_item_left)
            }
        } else if (index == items.size - 1) {
            tv1.setBackgroundResource(R.drawable.bg_group_item_right)
        } else {
            tv1.setBackgroundResource(R.drawable.bg_button_group_item)
        }
    }

    private fun createSeparateStyleView() {
        val tagFlowLayout = TagFlowLayout(mContext)
        tagFlowLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // The adapter is backed by the shared items list and builds each tag from the item passed
        // in.
        tagFlowLayout.adapter = object : TagAdapter<ButtonGroupItemValue>(items) {
            override fun getView(
                parent: FlowLayout?,
                position: Int,
                t: ButtonGroupItemValue?
            ): View {
                // Fails with an exception if the adapter hands in a null item.
                t!!
                val groupItem: LinearLayout = LayoutInflater.from(mContext)
                    .inflate(
                        R.layout.layout_buttongroup_separate_item,
                        tagFlowLayout,
                        false
                    ) as LinearLayout
                // Same colour rule as the group layout: a true flag gives the placeholder colour.
                val iconColor = if (t.isEnabled) {
                    ThemeColor.xpePlaceholderTextColor() //禁用状态使用占位文字颜色
                } else {
                    Color.BLACK
                }

                val icon = IconDataManager.getIcon(mContext, t.icon, iconColor, 16)
                if (t.text.isNotEmpty()) {
                    // have text
                    val textView = TextView(mContext)
                    textView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    val drawable = BitmapDrawable(resources, icon)
                    // Bounds are required for setCompoundDrawables to draw the icon.
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight);
                    textView.setCompoundDrawables(drawable, null, null, null)
                    textView.text = translate(t.text)
                    textView.textSize = 13f
                    textView.setTextColor(if (t.isEnabled) ThemeColor.xpePlaceholderTextColor() else Color.BLACK)
                    textView.textAlignment = TEXT_ALIGNMENT_CENTER
                    textView.gravity = Gravity.CENTER
                    textView.isEnabled = !t.isEnabled
                    textView.setOnSafeClickListener {
                        // The position passed to the listener is the adapter position given for
                        // this tag.
                        onButtonGroupItemClickListener?.onButtonGroupItem(t, position)
                    }
                    groupItem.addView(textView)
                } else {
                    // only icon
                    val imageView = ImageView(mContext)
                    imageView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    imageView.scaleType = ImageView.ScaleType.CENTER
                    imageView.isEnabled = !t.isEnabled
                    imageView.setImageBitmap(icon)
                    imageView.setOnSafeClickListener {
                        onButtonGroupItemClickListener?.onButtonGroupItem(t, position)
                    }
                    groupItem.addView(imageView)
                }
                groupItem.gravity = Gravity.CENTER
                //禁用状态 显示背景
                if (t.isEnabled) {
                    // Only items flagged by isEnabled get this fixed background colour.
                    groupItem.setBackgroundColor(ColorUtil.parseColor("#e6e6e6"))
                }
                return groupItem
            }


        }
        addItemView(tagFlowLayout)
    }

    private fun addItemView(view: View) {
        addView(view)
    }

    @SuppressLint("RestrictedApi")
    private fun initPopupMenuView(values: List<ButtonGroupItemValue>) {
        // Anchored to the whole button group view, not to the icon that was tapped.
        val popUp = PopupMenu(mContext, this)
        popUp.menu.clear()

        values.indices.forEach { index ->
            popUp.menu.add(index, index, index, translate(values[index].text))
            // Inverted like the other layouts: a true flag disables the menu entry.
            popUp.menu.getItem(index).isEnabled = values[index].isEnabled.not()
            val iconColor = if (values[index].isEnabled) {
                ThemeColor.flatLightGray() //禁用状态使用浅灰色
            } else {
                Color.BLACK
            }
            // Disabled entries use a light grey icon here instead of the placeholder colour used
            // in the other layouts.
            val normalIcon = IconDataManager.getIcon(context, values[index].icon, iconColor, 15)
            popUp.menu.getItem(index).setIcon(BitmapDrawable(resources, normalIcon))
        }
        // Reads the popup's private helper by reflection to turn on icon display. If that fails,
        // the stack trace is printed and the menu still shows, just without forced icons.
        try {
            // force the popup to show item icons
            val field = popUp.javaClass.getDeclaredField("mPopup")
            field.isAccessible = true
            val object1 = field.get(popUp)
            if (null != object1) {
                (object1 as MenuPopupHelper).setForceShowIcon(true)
            } else {
                // Sends a missing helper to the catch block, which handles it like any other
                // reflection failure.
                throw NullPointerException()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        popUp.setOnMenuItemClickListener { menuItem ->
            val groupId = menuItem.itemId
            // For example, tapping the third entry gives itemId 2, and values[2] is reported with
            // position 2.
            onButtonGroupItemClickListener?.onButtonGroupItem(values[groupId], groupId)
            // Returning false reports the click as not consumed by this listener.
            false
        }
        popUp.show()
    }

    /**
     * Takes effect only at the next refresh, because the layout is built during the rebuild.
     */
    fun setStyle(style: String) {
        this.style = style
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface OnButtonGroupItemClickListener {
        fun onButtonGroupItem(buttonGroupItemValue: ButtonGroupItemValue, position: Int)
    }

    fun setButtonGroupItemClickListener(onButtonGroupItemClickListener: OnButtonGroupItemClickListener) {
        this.onButtonGroupItemClickListener = onButtonGroupItemClickListener
    }
}
