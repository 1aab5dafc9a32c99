/*
 * Binds a selectable leaf node into a row with a checkbox, a bold label and one extra text view
 * per configured extra property, and colors any match of the highlight term in all of them. On
 * each bind it clears the checkbox listener, asks the optional NodeCheckListener whether the node
 * is enabled, syncs the box from the node and then attaches a new listener. That listener can veto
 * a check by returning false.
 */
package com.ixrenix.apaas.widget.view.objpicker.treeview

import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.objpicker.NodeCheckListener
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.LeafNode

class LeafNodeBinder(val extraData: List<ExtraProperty>?, val nodeCheckListener: NodeCheckListener?) :
    TreeViewBinder<LeafNodeBinder.ViewHolder>() {
    override fun bindView(holder: ViewHolder, position: Int, node: TreeNode<*>) {
        val leafNode = node.content as LeafNode
        holder.label.getPaint().setFakeBoldText(true);

        val highlight = node.getUiExtra("highlight")

        if (!highlight.isNullOrBlank()){
            val textValue = leafNode.getTextValue()
            val replace = textValue.replace(highlight, "<font color='#417AE7'>${highlight}</font>")
            holder.label.setText(Html.fromHtml(replace), TextView.BufferType.SPANNABLE)
            // Text views are paired with the node's extraProperties by index, so the node needs at
            // least as many properties as the holder has views.
            holder.itemLayoutList.forEachIndexed { index, itemLayout ->
                val itemReplace = leafNode.extraProperties[index].value.replace(highlight, "<font color='#417AE7'>${highlight}</font>")
                itemLayout.setText(Html.fromHtml(itemReplace), TextView.BufferType.SPANNABLE)
            }
        } else {
            holder.label.setText(leafNode.getTextValue())
            holder.itemLayoutList.forEachIndexed { index, itemLayout ->
                itemLayout.setText(leafNode.extraProperties[index].value)
            }
        }
        // A tap on an enabled row only flips the checkbox. The change listener set below then
        // updates the node and notifies the listener.
        holder.itemView.setOnClickListener {
            if (holder.enable) {
                holder.cb.isChecked = !leafNode.isChecked
            }
        }

        // With no listener, enable keeps the holder's earlier value, which starts as true.
        nodeCheckListener?.let {
            val enable = it.isEnable(leafNode)
            holder.enable = enable
            holder.cb.isEnabled = enable
            holder.cb.isClickable = enable
        }

        // The listener is cleared first so that setting the box from this node's state does not
        // fire a callback left over from an earlier bind.
        holder.cb.setOnCheckedChangeListener(null)
        holder.cb.isChecked = leafNode.isChecked

        // A disabled row gets no listener, so its checkbox changes never reach the node.
        if (holder.enable) {
            holder.cb.setOnCheckedChangeListener { buttonView, isChecked ->
                leafNode.isChecked = !leafNode.isChecked
                nodeCheckListener?.let {
                    val ret = it.onChecked(isChecked, leafNode)
                    // On a veto, unchecking a checked box fires this listener again, which flips
                    // the node's flag back and calls onChecked with false.
                    if (!ret) {
                        holder.cb.isChecked = false
                    }
                }
            }
        }

    }

    class ViewHolder(val rootView: View, val extraData: List<ExtraProperty>?) :
        TreeViewBinder.ViewHolder(rootView) {
        /**
         * Holds the enable state last applied by bindView; the row click checks it.
         */
        var enable: Boolean = true
        var cb: CheckBox = itemView.findViewById<CheckBox>(R.id.cb)
        var label: TextView = itemView.findViewById<TextView>(R.id.label)
        var dynamicLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.dynamicLayout)
        var itemLayoutList: MutableList<TextView> = mutableListOf()
        var firstLayout = itemView.findViewById<LinearLayout>(R.id.firstLayoutContainer)
        /**
         * One TextView is made per extra property and added to the first container, so every
         * holder has the same view count; a null or empty list adds none.
         */
        init {
            extraData?.let { list ->
                if (list.isEmpty()) return@let
                for (element in list) {
                    val tv = TextView(itemView.context)
                    firstLayout.addView(tv)
                    itemLayoutList.add(tv)
                }
            }
        }
    }

    class ItemLayout() {
        var tvTitle: TextView? = null
        var tvValue: TextView? = null
    }

    /**
     * Passes the binder's extraData so that each holder builds its extra views to match.
     */
    override fun provideViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView, extraData)
    }


    override fun getLayoutId(): Int {
        return R.layout.item_node_leaf
    }
}
