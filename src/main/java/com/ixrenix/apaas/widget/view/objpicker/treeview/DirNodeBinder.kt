/*
 * Binds a directory node of the tree into a row: it turns the expand arrow to match whether the
 * node is expanded, and shows the node's text with every match of the highlight term colored
 * through HTML font markup.
 */
package com.ixrenix.apaas.widget.view.objpicker.treeview

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.objpicker.bean.DirNode

class DirNodeBinder : TreeViewBinder<DirNodeBinder.ViewHolder>() {
     override fun bindView(holder: ViewHolder, position: Int, node: TreeNode<*>) {
        // A collapsed row turns the arrow -90 degrees and an expanded row resets it to 0, so a
        // reused view always gets its rotation set again.
        holder.arrow.rotation = - 90f
        if (node.isExpand) {
            holder.arrow.rotation = 0f
        }
        val highlight = node.getUiExtra("highlight")
        if (!highlight.isNullOrBlank()){
            val textValue = (node.content as DirNode).getTextValue()
            // For example, text "Sales Dept" with highlight "Sales" becomes "<font
            // color='#417AE7'>Sales</font> Dept" before Html.fromHtml turns it into styled text.
            val replace = textValue.replace(highlight, "<font color='#417AE7'>${highlight}</font>")

            holder.name.setText(Html.fromHtml(replace), TextView.BufferType.SPANNABLE)
        } else {
            holder.name.text = (node.content as DirNode).getTextValue()
        }

    }


     override fun provideViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }


     override fun getLayoutId(): Int {
        return R.layout.item_adapter_dir
    }

    /**
     * Looks up the arrow and name views once per row view.
     */
    class ViewHolder(rootView: View) : TreeViewBinder.ViewHolder(rootView) {
        val arrow: ImageView = rootView.findViewById<ImageView>(R.id.ic_expand_status)
        val name: TextView = rootView.findViewById<TextView>(R.id.tv_dir_name)
    }
}
