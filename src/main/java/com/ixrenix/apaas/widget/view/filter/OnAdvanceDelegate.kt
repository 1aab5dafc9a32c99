package com.ixrenix.apaas.widget.view.filter

import android.widget.LinearLayout

/**
 * Events of the advanced-search and sort popups, with the popup's content layout; onClose says
 * whether the user confirmed (OK) or just left.
 */
interface OnAdvanceDelegate {
    fun onShow(contentView: LinearLayout?)

    fun onClose(contentView: LinearLayout?, tag: Boolean)

    fun onReset(contentView: LinearLayout?)
}
