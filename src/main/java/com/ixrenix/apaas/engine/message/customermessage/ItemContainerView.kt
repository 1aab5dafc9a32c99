/*
 * Looks up the views of one inflated customer-message row once and keeps them in fields, so
 * callers bind data without repeated findViewById calls. CustomerMessageViewHolder creates one per
 * inflated row layout.
 */
package com.ixrenix.apaas.engine.message.customermessage

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixrenix.apaas.engine.message.R
import com.ixrenix.apaas.engine.message.ui.UnreadView
import com.ixrenix.apaas.widget.view.photo.RoundImageView

class ItemContainerView(childView: View) {

    /**
     * Root of the row; CustomerMessageViewHolder adds it to its child layout and hides it by
     * setting its visibility.
     */
    var itemView: View? = childView
    var itemIconColor: RoundImageView? = null
    var itemIconColor1: ImageView? = null
    var itemIcon: ImageView? = null
    var itemTitle: TextView? = null
    var itemNotice: UnreadView? = null
    var itemLastMsgTime: TextView? = null
    var itemLastMsg: TextView? = null
    var itemChildView: ConstraintLayout? = null
    var line: View? = null

    /**
     * The casts are non-null, so if an id is missing from the layout or has another view type,
     * construction throws instead of leaving the field null.
     */
    init {
        itemIconColor = childView.findViewById<View>(R.id.item_message_icon_color) as RoundImageView
        itemIconColor1 = childView.findViewById<View>(R.id.item_message_icon_color1) as ImageView
        itemIcon = childView.findViewById<View>(R.id.item_message_icon) as ImageView
        itemTitle = childView.findViewById<View>(R.id.item_message_title) as TextView
        itemNotice = childView.findViewById<View>(R.id.item_message_notice) as UnreadView
        itemLastMsgTime = childView.findViewById<View>(R.id.item_message_lastmsgtime) as TextView
        itemLastMsg = childView.findViewById<View>(R.id.item_message_lastmsg) as TextView
        itemChildView = childView.findViewById<View>(R.id.item_message_child_view) as ConstraintLayout
        line = childView.findViewById<View>(R.id.item_message_line) as View
    }
}
