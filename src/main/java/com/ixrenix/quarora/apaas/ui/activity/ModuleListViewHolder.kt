/*
 * Looks up a row's icon, title, subtitle and color circle views once, so that each bind can reuse
 * them. Construction throws if the inflated layout lacks any of these ids.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.app.R

class ModuleListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var titleView: ImageView = itemView.findViewById<View>(R.id.app_title_img) as ImageView
    var mainTitle: TextView = itemView.findViewById<View>(R.id.tv_app_title) as TextView
    var subTitle: TextView = itemView.findViewById<View>(R.id.tv_app_sub_title) as TextView
    var iconColor: ImageView = itemView.findViewById<View>(R.id.list_icon_color) as ImageView

}
