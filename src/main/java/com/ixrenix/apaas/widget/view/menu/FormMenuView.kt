/*
 * Shows menu entries in one of two ways: as a row of tappable white text or icon-font cells, or as
 * a single more button that opens a popup menu. refresh and addMenuItemViews first clear the old
 * views, the cached popup and items. They then store a translated copy of each entry in items and
 * build views according to displayMode, so displayMode must be set before those calls. Taps in
 * both modes reach onMenuItemClickListener through debouncing listeners, and each clear or refresh
 * tells the optional viewObservable that the height may have changed.
 */
package com.ixrenix.apaas.widget.view.menu

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * 菜单视图
 */
class FormMenuView(context: Context) : LinearLayout(context), FormViewBehavior<Any?> {

    /**
     * Built on the first tap of the more button after the items are set and reused until they
     * change, so its entries reflect the current items.
     */
    private var popupMenu: PopupMenu? = null

    /**
     * 菜单选项点击事件
     */
    var onMenuItemClickListener: OnMenuItemClickListener? = null
    private var viewObservable: ViewObservable? = null

    /**
     * 菜单选项列表
     */
    private var items = mutableListOf<MenuItemValue>()

    /**
     * 菜单选项展示方式
     */
    var displayMode = MenuItemDisplay.INDIVIDUAL

    /**
     * “更多操作”按钮
     */
    private val moreBtn = ImageView(context)

    init {
        popupMenu?.menu?.clear()
        moreBtn.setImageBitmap(
            IconDataManager.getInternalIcon(context, "moreaction-f", Color.WHITE, 30)
        )
        // Each tap passes the current items, so after cleanMenuItems has dropped the old popup,
        // the next popup is built from the latest entries.
        moreBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                initPopupMenuView(items)
            }
        })
    }

    /**
     * 将菜单选项列表绑定进“更多”菜单当中
     */
    private fun initPopupMenuView(menuBeans: MutableList<MenuItemValue>) {
        // Only a call with no popup built fills the menu. Later calls just rebind the listener and
        // show it again.
        if (popupMenu == null) {
            // 在按钮上显示菜单
            popupMenu = PopupMenu(context, this)
            popupMenu!!.menu.clear()
            val size = menuBeans.size
            for (i in 0 until size) { // 添加菜单选项
                // Group, id and order are all the list index, so the click handler below can map
                // itemId straight back to menuBeans; for example, the third entry gets id 2.
                popupMenu!!.menu.add(i, i, i, menuBeans[i].title)
                popupMenu!!.menu.getItem(i).icon = BitmapDrawable(
                    resources,
                    IconDataManager.getInternalIcon(context, menuBeans[i].iconName, Color.BLACK, 15)
                )
            }
            // If the field lookup or the cast fails, the exception is only printed and the popup
            // still shows, without forced icons.
            try {
                // 通过反射强制显示菜单图标
                val mPopup = popupMenu!!.javaClass.getDeclaredField("mPopup")
                mPopup.isAccessible = true
                val mHelper = mPopup[popupMenu] as MenuPopupHelper
                mHelper.setForceShowIcon(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // 监听菜单项子项点击事件
        popupMenu!!.setOnMenuItemClickListener(object : OnSafeMenuItemClickListener(menuBeans) {
            override fun onSafeClick(v: MenuItem) {
                onMenuItemClickListener?.onClickMenuItem(menuBeans[v.itemId], v.itemId)
            }
        })
        // 展示菜单
        popupMenu!!.show()
    }


    /**
     * 渲染菜单选项的视图
     */
    override fun refresh(data: FormViewData<Any?>) {
        // Unchecked cast: a null value leaves the current entries in place, but the height change
        // is still reported.
        val valueList = data.value as List<MenuItemValue>?
        if (valueList != null) {
            addMenuItemViews(valueList)
        }
        viewObservable?.onViewHeightChange()
    }

    override fun getView(): View {
        return this
    }


    /**
     * 为菜单配置选项
     */
    fun addMenuItemViews(itemValues: List<MenuItemValue>): ViewGroup {
        // 为了将视图进行恢复，清空上一次的视图列表
        this.cleanMenuItems()

        // 渲染新选项到列表上
        for (itemValue in itemValues) {
            // The stored copy carries the translated title, which the popup shows and which the
            // popup listener compares item titles against.
            val newItem =
                MenuItemValue(
                    iconName = itemValue.iconName,
                    title = itemValue.title.translate(),
                    debounceInterval = itemValue.debounceInterval
                )
            this.items.add(newItem)

            // Only INDIVIDUAL mode builds a view per entry; POP mode builds none and adds just the
            // more button after the loop.
            if (this.displayMode == MenuItemDisplay.INDIVIDUAL) {
                // 绑定菜单选项的视图到布局上面
                this.createItemView(itemValue)
            }
        }

        if (this.displayMode == MenuItemDisplay.POP) {
            this.addView(this.moreBtn)
        }

        // 设置居中对齐
        this.gravity = Gravity.CENTER
        return this
    }

    /**
     * 构建菜单选项的视图
     */
    private fun createItemView(itemValue: MenuItemValue) {
        val textView = TextView(context)

        // 菜单选项右对齐
        textView.gravity = Gravity.RIGHT

        textView.setTextColor(Color.WHITE)
        // The debounce length is read from the first entry in items, which already holds at least
        // this entry because addMenuItemViews adds it before building the view.
        textView.setOnClickListener(object :
            OnSafeMenuClickListener(this.items) {
            override fun onSafeClick(v: View) {
                // Inline cells pass 0 as the index; only popup clicks pass the entry's position.
                onMenuItemClickListener?.onClickMenuItem(itemValue, 0)
            }
        })

        // An entry with an icon name shows only its glyph; if the typeface or glyph lookup returns
        // null, the cell stays empty and the title is not used instead.
        if (itemValue.iconName.isNotEmpty()) {
            val typeFace =
                IconDataManager.getIconTypeFace(itemValue.iconName, context)
            val unicode = IconDataManager.getIconUnicode(itemValue.iconName)
            if (unicode != null && typeFace != null) {
                textView.text = unicode
                textView.typeface = typeFace
                textView.textSize = 25f
            }
        } else {
            if (itemValue.title.isNotEmpty()) {
                textView.text = itemValue.title.translate()
                textView.textSize = 16F
            }
        }

        this.addView(textView)
    }

    /**
     * 清除菜单选项对应的视图
     */
    private fun cleanMenuItems() {
        // Nulling the popup makes the next tap rebuild it from the new items rather than show old
        // entries.
        this.removeAllViews()
        this.items.removeAll { true }
        this.popupMenu?.dismiss()
        this.popupMenu = null
        this.viewObservable?.onViewHeightChange()
    }

    interface OnMenuItemClickListener {
        fun onClickMenuItem(menuItemV: MenuItemValue, index: Int)
    }

    enum class MenuItemDisplay {
        INDIVIDUAL,
        POP
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

}
