package com.ixrenix.apaas.widget.navigationbar

import android.view.View
import android.view.ViewGroup
import com.ixrenix.apaas.widget.OnSafeClickListener

/**
 * One side (left or right) of the NavigationBar: its button, its text and its extension views.
 */
abstract class NavigationBarItem(val itemView: View) {
    abstract fun addExtView(view: View, lp: ViewGroup.LayoutParams? = null)

    abstract fun setOnClickListener(listener: OnSafeClickListener?)

    abstract fun setText(text: String)
}
