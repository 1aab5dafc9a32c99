/*
 * Wraps the right part of a navigation bar item view. It forwards text, click and extra-view calls
 * to the button, its label and an extension container. Unlike LeftItem, every one of these calls
 * first makes the button visible.
 */
package com.ixrenix.apaas.widget.navigationbar

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.quarora_lib.R

class RightItem(itemView: View) : NavigationBarItem(itemView) {
    private val navRightBtn: LinearLayout = itemView.findViewById(R.id.nav_right_btn)
    private val rightTextView: TextView = itemView.findViewById(R.id.nav_right_tv)
    private val navRightExt: LinearLayout = itemView.findViewById(R.id.nav_right_ext)

    override fun addExtView(view: View, lp: ViewGroup.LayoutParams?) {
        // Shows the button even though the view goes into the extension container.
        isHidden = false
        if (lp == null) {
            navRightExt.addView(view)
        } else {
            navRightExt.addView(view, lp)
        }
    }

    override fun setOnClickListener(listener: OnSafeClickListener?) {
        isHidden = false
        navRightBtn.setOnClickListener(listener)
    }

    override fun setText(text: String) {
        isHidden = false
        rightTextView.text = text
    }

    /**
     * Uses GONE, so a hidden button takes no space. Only direct assignment hides it again.
     */
    var isHidden: Boolean
        get() {
            return navRightBtn.visibility == View.GONE
        }
        set(value) {
            navRightBtn.visibility = if (value) View.GONE else View.VISIBLE
        }
}
