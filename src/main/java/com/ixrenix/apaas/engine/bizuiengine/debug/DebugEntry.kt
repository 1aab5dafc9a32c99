/*
 * Adds a draggable floating debug button to the host activity's content view when tracing is on,
 * and opens a menu of page debug actions next to it. Button and menu carry tags built from the
 * page's formID plus a fixed suffix; the remove and visibility functions find them only through
 * those tags. The bubble's touch listener and click listener share one `expanded` flag with the
 * four menu buttons. Each menu button removes the menu and passes its action to a DebugPageHelper
 * bound to this page.
 */
package com.ixrenix.apaas.engine.bizuiengine.debug

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.widget.OnSafeClickListener

/**
 * Does nothing unless Tracing.isOn. It adds only the bubble, at the bottom-end corner; the menu is
 * attached later, on click.
 */
internal fun FormPage2.enablePageDebugHelperIfNeed() {
    if (!Tracing.isOn) {
        return
    }
    val activity = activity ?: return
    // In a FormPageBaseActivity2 only the page whose formID matches the activity's formPage gets a
    // button, so other pages in that activity add none. If formPage is null, or the activity is of
    // another type, the button is added.
    if (activity is FormPageBaseActivity2) {
        val pageInActivity = activity.formPage
        if (pageInActivity != null) {
            if (pageInActivity.formID != this.formID) {
                return
            }
        }
    }
    val debugView = addFloatingMenus(activity, (activity.findViewById(android.R.id.content)))
    val frame = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    frame.gravity = Gravity.END or Gravity.BOTTOM
    (activity.findViewById<View>(android.R.id.content) as ViewGroup).addView(debugView, frame)
}

/**
 * Both lookups rely on the same tag strings that addFloatingMenus assigns; changing a suffix in
 * one place leaves these calls finding nothing.
 */
internal fun FormPage2.disablePageDeubgHelper() {
    val activity = activity ?: return
    val rootView = activity.findViewById<View>(android.R.id.content) as ViewGroup
    val oldFloatingView = rootView.findViewWithTag<View>(formID + "debugbtn")
    if (oldFloatingView != null) {
        rootView.removeView(oldFloatingView)
    }
    val oldMenu = rootView.findViewWithTag<View>(formID + "debugMenu")
    if (oldMenu != null) {
        rootView.removeView(oldMenu)
    }
}

/**
 * Shows the button and any attached menu again; each view that isn't attached is skipped.
 */
internal fun FormPage2.setPageDebugHelperVisible() {
    val activity = activity ?: return
    val rootView = activity.findViewById<View>(android.R.id.content) as ViewGroup
    val oldFloatingView = rootView.findViewWithTag<View>(formID + "debugbtn")
    if (oldFloatingView != null) {
        oldFloatingView.visibility = View.VISIBLE
    }
    val oldMenu = rootView.findViewWithTag<View>(formID + "debugMenu")
    if (oldMenu != null) {
        oldMenu.visibility = View.VISIBLE
    }
}

/**
 * GONE, not INVISIBLE, so the hidden views also take no layout space.
 */
internal fun FormPage2.setPageDebugHelperInvisible() {
    val activity = activity ?: return
    val rootView = activity.findViewById<View>(android.R.id.content) as ViewGroup
    val oldFloatingView = rootView.findViewWithTag<View>(formID + "debugbtn")
    if (oldFloatingView != null) {
        oldFloatingView.visibility = View.GONE
    }
    val oldMenu = rootView.findViewWithTag<View>(formID + "debugMenu")
    if (oldMenu != null) {
        oldMenu.visibility = View.GONE
    }
}

/**
 * The menu is inflated with rootView for its layout params but not attached (false); addMenu
 * attaches it on the first click.
 */
private fun FormPage2.addFloatingMenus(activity: Activity, rootView: ViewGroup): View {
    val context: Context = activity
    val bubble = FloatingActionButton(context)
    bubble.setImageResource(R.drawable.page_debug)
    bubble.tag = formID + "debugbtn"
    val menu = LayoutInflater.from(context).inflate(R.layout.menu_debug_floating_bar, rootView, false)
    menu.tag = formID + "debugMenu"
    // Shared by the touch, bubble-click and menu-button listeners: true while the menu is
    // attached, so each path that removes the menu has to reset or flip it.
    var expanded = false
    Log.d("DebugBtnTest", "(rootView as View).top " + rootView.top + "  (rootView as View).bottom  " + rootView.bottom)

    bubble.setOnTouchListener(object : View.OnTouchListener {
        private var downX = 0f
        private var downY = 0f
        private var isMove: Boolean = false
        private var downTime = System.currentTimeMillis()
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            var marginTop = 0
            // Top margin of the content view, subtracted when the button is clamped to the bottom
            // and when its bottom margin is computed on release.
            if (rootView.layoutParams is ViewGroup.MarginLayoutParams) {
                marginTop = (rootView.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            }
            if (event == null) {
                return isMove
            }
            return when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isMove = false
                    downX = event.x
                    downY = event.y
                    downTime = System.currentTimeMillis()
                    // Touching the bubble while the menu is open detaches it but leaves `expanded`
                    // true, so the click that follows takes the `expanded` branch, skips addMenu
                    // and flips the flag to false: a tap closes the menu.
                    if (expanded) {
                        rootView.removeView(menu)
                    }
                    false
                }
                MotionEvent.ACTION_MOVE -> {
                    val moveX = event.x - downX
                    val moveY = event.y - downY
                    // If either offset is zero, the event returns without moving the button, so
                    // only a diagonal drag counts as a move.
                    if (moveX == 0f || moveY == 0f) {
                        return isMove
                    }
                    // Drag vertically, keeping the button inside rootView
                    var top = (v.top + moveY).toInt()
                    var bottom = top + v.height
                    // Clamps at the edges: a top above 0 is pinned to 0, and a bottom past
                    // rootView's height is pinned to rootView.bottom minus marginTop.
                    if (top < 0) {
                        Log.d("DebugBtnTest", "top $top< (rootView as View).top ${rootView.top}")
                        bottom = v.height
                        top = 0
                    } else if (bottom > rootView.height) {
                        Log.d("DebugBtnTest", "bottom > (rootView as View).bottom")
                        bottom = rootView.bottom - marginTop
                        top = rootView.bottom - v.height - marginTop
                    }
                    v.top = top
                    v!!.bottom = bottom
                    isMove = true
                    Log.d("DebugBtnTest", "top " + top +" bottom " + bottom +" moved v.bottom = ${v.bottom}")
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    // A release without a drag counts as a tap; performClick runs the click
                    // listener below, and returning true consumes the event.
                    if (!isMove) {
                        v.performClick()
                        return true
                    }

                    if (expanded) {
                        expanded = false
                    }
                    val frame = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    frame.gravity = Gravity.END or Gravity.BOTTOM
                    // top and bottom set directly while dragging are lost on the next layout pass,
                    // so the position is saved as a margin from the bottom. Example:
                    // rootView.bottom 2000, marginTop 0, v.bottom 1500 gives bottomMargin 500.
                    frame.bottomMargin = rootView.bottom - marginTop - v.bottom
                    Log.d("DebugBtnTest", "v.bottom = ${v.bottom} marginBottom = ${frame.bottomMargin}")
                    frame.rightMargin = 0
                    v.layoutParams = frame
                    isMove
                }
                else -> isMove
            }

        }

    })

    // Adds the menu only when it is closed, then flips the flag either way.
    bubble.setOnClickListener {
        if (!expanded) {
            addMenu(menu, bubble, rootView)
        }
        expanded = !expanded
    }

    val fetchData = menu.findViewById<Button>(R.id.btn_refresh_page)
    val viewStack = menu.findViewById<Button>(R.id.btn_display_params)
    val variable = menu.findViewById<Button>(R.id.btn_display_page_info)
    val sql = menu.findViewById<Button>(R.id.btn_display_offline_sql)

    // Binds the helper's default actions to this page.
    val helper = object : DebugPageHelper {
        override fun debugCurrentPage(): FormPage2? {
            return this@addFloatingMenus
        }
    }
    // Each menu button detaches the menu and flips `expanded` (true while the menu is open) before
    // running its action.
    fetchData.setOnClickListener(object : OnSafeClickListener() {
        override fun onSafeClick(v: View) {
            rootView.removeView(menu)
            expanded = !expanded
            helper.refreshPage()
        }

    })

    viewStack.setOnClickListener(object : OnSafeClickListener() {
        override fun onSafeClick(v: View) {
            rootView.removeView(menu)
            expanded = !expanded
            helper.showFormParams()
        }
    })

    variable.setOnClickListener(object : OnSafeClickListener() {
        override fun onSafeClick(v: View) {
            rootView.removeView(menu)
            expanded = !expanded
            helper.showFormDetail()
        }

    })

    sql.setOnClickListener(object : OnSafeClickListener() {
        override fun onSafeClick(v: View) {
            rootView.removeView(menu)
            expanded = !expanded
            helper.showOfflineSql()
        }
    })

    return bubble
}

/**
 * The menu sits at the right edge, offset by the button's width, so it opens to the left of the
 * button.
 */
private fun addMenu(menu: View, home: View, rootView: ViewGroup) {
    val frame = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    frame.gravity = Gravity.END
    frame.rightMargin = home.width
    // In the lower half the menu opens upward from the button's bottom, else it lines up with its
    // top. Example: height 150, bottom 1500, rootView height 2000: 1500 > 1000, so topMargin =
    // 1500 − 600 = 900.
    frame.topMargin = if (home.bottom > rootView.height / 2) {
        home.bottom - home.height * 4
    } else {
        home.top
    }
    rootView.addView(menu, frame)
}
