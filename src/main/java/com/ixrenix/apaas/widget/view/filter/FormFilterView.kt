/*
 * Lays out a filter bar: search widgets are added as Yoga children, and two popup windows are
 * built on demand from inflated layouts. Each show method does the same steps. It inflates its
 * window layout and makes clicks on the root dismiss the window. It passes the content
 * LinearLayout to the delegate through onShow. On dismiss it hides the soft keyboard and calls
 * onClose with the tag flag. Both windows share tag: the search window clears it when it opens and
 * sets it only when OK is pressed, so onClose can tell confirming from closing.
 */
package com.ixrenix.apaas.widget.view.filter

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.window.BackgroundDarkPopupWindow

/**
 * 组件：过滤器基础布局，组装search、advance查询窗口
 */
class FormFilterView : YogaLayoutS {
    
    /**
     * 高级查询窗口内容
     */
    private var advanceSearchView: View? = null
    
    /**
     * 高级排序窗口内容
     */
    private var advanceSortView: View? = null
    
    /**
     * 高级查询更新标识
     */
    private var tag: Boolean = false
    
    /**
     * Both constructors run initView, so the background color is set however the view is created.
     */
    constructor(context: Context) : super(context) {
        initView()
    }
    
    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initView()
    }
    
    /**
     * 初始化view
     */
    private fun initView() {
        setBackgroundColor(resources.getColor(R.color.col_select_view))
    }
    
    /**
     * 添加检索组件
     */
    fun addSearch(item: View, minWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT) {
        // The item is minWidth wide (WRAP_CONTENT by default) and wraps its height; alignSelf is
        // given the raw value 2, which is passed through to YogaLayoutS unchanged.
        val param =
                YogaLayoutS.LayoutParams(minWidth, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    this.setParam(
                            YogaLayoutS.LayoutParams.YogaNodeKey.alignSelf,
                            2
                    )
                }
        addView(item, param)
    }
    
    /**
     * 添加高级查询布局
     */
    private fun addAdvanceSearch(view: View) {
        addView(view)
    }
    
    /**
     * 显示高级检索窗口
     * delegate 高级检索窗口代理
     */
    fun showSearchWindow(delegate: OnAdvanceDelegate?) {
        // With a null delegate nothing is built or shown, since no one could receive onShow,
        // onReset or onClose.
        if (delegate != null) {
            // Cleared on each open so that an earlier confirm does not carry over; only the OK
            // button sets it back to true before dismissing.
            tag = false
            // With a null parent the attach flag has no effect, so the inflated root comes back
            // unattached and becomes the popup content.
            val windowsView =
                    LayoutInflater.from(context)
                            .inflate(R.layout.layout_filter_advance_search_window, null, true)
            // If the content view is missing or is not a LinearLayout, null is what the delegate
            // callbacks receive.
            val layout = windowsView.findViewById<View>(R.id.filter_window_content) as? LinearLayout
            val window =
                    createWindow(
                            windowsView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            val root = windowsView.findViewById<View>(R.id.filter_window_root)
            val reset = windowsView.findViewById<View>(R.id.filter_window_reset)
            val ok = windowsView.findViewById<View>(R.id.filter_window_ok)
            reset?.setBackgroundColor(ColorUtil.parseColor("blue"))
            ok?.setBackgroundColor(ColorUtil.parseColor("blue"))
            // Clicks that reach the root dismiss without touching tag, so onClose then sees false.
            root?.setOnClickListener { window.dismiss() }
            // Reset leaves the window open; the delegate is expected to clear the fields inside
            // the content layout.
            reset?.setOnClickListener { delegate.onReset(layout) }
            ok?.setOnClickListener {
                tag = true
                window.dismiss()
            }
            // Runs however the window closes, including the root click and OK. It hides any
            // keyboard opened from fields in the content before reporting tag to the delegate.
            window.setOnDismissListener {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(layout?.windowToken, 0)
                delegate.onClose(layout, tag)
            }
            window.setDarkStyle(-1)
            window.setDarkColor(ColorUtil.parseColor("#a0000000"))
            window.resetDarkPosition()
            window.darkFillScreen()
            window.animationStyle = R.style.RightAnimationWindow
            // Centered on the window that holds this view, with no offset; onShow is called
            // afterwards, once the content is displayed.
            window.showAtLocation(this, Gravity.CENTER, 0, 0)
            delegate.onShow(layout)
        }
    }
    
    /**
     * 显示高级排序窗口
     * delegate 高级检索窗口代理
     */
    fun showSortWindow(delegate: OnAdvanceDelegate?) {
        if (delegate != null) {
            val windowsView =
                    LayoutInflater.from(context)
                            .inflate(R.layout.layout_filter_advance_sort_window, null, true)
            val layout = windowsView.findViewById<View>(R.id.filter_window_content) as? LinearLayout
            // Full width but wrapping its height, on a plain PopupWindow, so nothing behind it is
            // dimmed.
            val window =
                    createWindowNormal(
                            windowsView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            val root = windowsView.findViewById<View>(R.id.filter_window_root)
            root?.setOnClickListener { window.dismiss() }

            window.setOnDismissListener {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(layout?.windowToken, 0)
                // Passes the shared tag, which this window never sets, so onClose receives
                // whatever value the last search window left.
                delegate.onClose(layout, tag)
            }
            window.animationStyle = R.style.TopAnimationWindow
            // Drops down from this view's bottom-left corner, so the sort panel appears directly
            // under the filter bar.
            window.showAsDropDown(this)
            delegate.onShow(layout)
        }
    }
    
    /**
     * 创建弹窗
     * @param windowView 弹窗view
     * @param width 宽
     * @param height 高
     */
    private fun createWindow(windowView: View, width: Int, height: Int): BackgroundDarkPopupWindow {
        // Focusable so the window takes key input and the keyboard; a non-null background drawable
        // lets an outside touch or the back key dismiss it.
        val window = BackgroundDarkPopupWindow(windowView, width, height)
        window.isFocusable = true
        window.setBackgroundDrawable(BitmapDrawable())
        window.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        window.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        return window
    }
    
    
    /**
     * 普通弹窗，无阴影
     * @param windowView 弹窗view
     * @param width 宽
     * @param height 高
     */
    private fun createWindowNormal(windowView: View, width: Int, height: Int): PopupWindow {
        // Same setup as createWindow, but with a plain PopupWindow instead of the dimming
        // subclass.
        val window = PopupWindow(windowView, width, height)
        window.isFocusable = true
        window.setBackgroundDrawable(BitmapDrawable())
        window.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
        window.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        return window
    }
}
