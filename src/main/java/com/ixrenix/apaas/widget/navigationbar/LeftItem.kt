/*
 * Wraps the left part of a navigation bar item view. It looks up the button, its label and an
 * extension container once, then sends text, click and extra-view calls straight to them.
 */
package com.ixrenix.apaas.widget.navigationbar

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.quarora_lib.R

class LeftItem(itemView: View) : NavigationBarItem(itemView) {
    private val navLeftBtn: LinearLayout = itemView.findViewById(R.id.nav_left_btn)
    private val leftTextView: TextView = itemView.findViewById(R.id.nav_left_tv)
    private val navLeftExt: LinearLayout = itemView.findViewById(R.id.nav_left_ext)

    /**
     * With null params the view is added using the container's default layout params.
     */
    override fun addExtView(view: View, lp: ViewGroup.LayoutParams?) {
        if (lp == null) {
            navLeftExt.addView(view)
        } else {
            navLeftExt.addView(view, lp)
        }
    }

    override fun setOnClickListener(listener: OnSafeClickListener?) {
        navLeftBtn.setOnClickListener(listener)
    }

    /**
     * Uses GONE, so a hidden button takes no space.
     */
    var isHidden: Boolean
        get() {
            return navLeftBtn.visibility==View.GONE
        }
        set(value) {
            navLeftBtn.visibility = if(value) View.GONE else View.VISIBLE
        }

    /**
     * Unlike RightItem, setting text here does not unhide the button.
     */
    override fun setText(text: String) {
        leftTextView.text =text
    }
}
