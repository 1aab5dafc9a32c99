/*
 * Lists picker nodes as rows, each with a bold label, a checkbox and a title/value row per extra
 * property. The caller sets the data with setDataSource before holders are made, because each
 * holder builds its property rows from the first node at creation time. On bind,
 * NodeCheckListener.isEnable decides whether the row can be toggled. Toggles flip Node.isChecked
 * and are passed to onChecked, whose false result unchecks the box again.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

class ObjPickerAdapter : RecyclerView.Adapter<ObjPickerAdapter.CustomViewHolder>() {
    private var dataSourceList: List<Node>? = null
    var nodeCheckListener: NodeCheckListener? = null
        /**
         * The JVM setter gets another name so it does not clash with the explicit
         * setNodeCheckListener function, which has the same JVM signature.
         */
        @JvmName("setNodeCheckListenerValue") set

    fun setNodeCheckListener(nodeCheckListener: NodeCheckListener?) {
        this.nodeCheckListener = nodeCheckListener
    }

    /**
     * The list is captured when the holder is made, so the number of property rows is fixed for
     * the life of a recycled holder.
     */
    class CustomViewHolder(val view: View, val dataSourceList: List<Node>?) :
        RecyclerView.ViewHolder(view) {
        var enable = true
        var cb: CheckBox = itemView.findViewById<View>(R.id.cb) as CheckBox
        var label: TextView = itemView.findViewById<View>(R.id.label) as TextView
        var dynamicLayout: LinearLayout =
            itemView.findViewById<View>(R.id.dynamicLayout) as LinearLayout
        var itemLayoutList: MutableList<ItemLayout> = mutableListOf()

        init {
            // One title/value row per extra property of the first node
            if (!dataSourceList.isNullOrEmpty()) {
                // Every node bound later must have at least as many extraProperties as this first
                // node, because onBindViewHolder reads them by the same index.
                dataSourceList[0].extraProperties.forEach {
                    val itemViewTemp =
                        LayoutInflater.from(itemView.context)
                            .inflate(R.layout.item_objpicker_smalltext, null).apply {
                                dynamicLayout.addView(this)
                            }

                    ItemLayout().apply {
                        tvTitle = itemViewTemp.findViewById(R.id.title)
                        // A blank title gets a wrap-content size with weight 0, so it takes only
                        // the width of its text.
                        if (it.title.isBlank()) {
                            tvTitle?.layoutParams =
                                LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0F
                                )
                        }
                        tvValue = itemViewTemp.findViewById(R.id.value)
                        itemLayoutList.add(this)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val layout =
            LayoutInflater.from(parent.context).inflate(R.layout.item_objpicker, parent, false)
        return CustomViewHolder(layout, dataSourceList)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val node = dataSourceList?.get(position)
        holder.label.paint.apply {
            isFakeBoldText = true
        }
        holder.label.text = node?.textValue

        holder.itemLayoutList.forEachIndexed { index, itemLayout ->
            itemLayout.tvTitle?.let {
                // Titles are set again on each bind, because the values captured at creation come
                // from the first node only.
                it.text = node?.extraProperties?.get(index)?.title
            }
            itemLayout.tvValue?.let {
                it.text = node?.extraProperties?.get(index)?.value
            }
        }

        // A row tap sets the box to the opposite of the node's state, which runs the
        // checked-change listener below when the row is enabled.
        holder.itemView.setOnClickListener {
            if (holder.enable) {
                holder.cb.isChecked = !(node?.isChecked ?: false)
            }
        }

        // With no node or no listener, the enable flag stays as an earlier bind of this holder
        // left it.
        node?.let {
            nodeCheckListener?.run {
                holder.enable = this.isEnable(it)
                holder.cb.isEnabled = holder.enable
                holder.cb.isClickable = holder.enable
            }
        }

        // The listener is cleared first so that restoring a recycled holder's state does not fire
        // the previous node's callback.
        holder.cb.setOnCheckedChangeListener(null)
        holder.cb.isChecked = node?.isChecked ?: false
        if (holder.enable) {
            holder.cb.setOnCheckedChangeListener { _, isChecked ->
                node?.run {
                    // The flag is flipped rather than copied from isChecked. Example: the user
                    // checks an unchecked node and onChecked returns false. Unchecking the box
                    // fires this listener again, flipping the node back to false and calling
                    // onChecked(false, node).
                    this.isChecked = !this.isChecked
                    nodeCheckListener?.run {
                        if (!onChecked(isChecked, node)) {
                            holder.cb.isChecked = false
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = dataSourceList?.size ?: 0

    /**
     * No change notification is sent, and existing holders keep the property rows built from the
     * earlier list.
     */
    fun setDataSource(dataSource: List<Node>?) {
        dataSourceList = dataSource
    }

    class ItemLayout {
        var tvTitle: TextView? = null
        var tvValue: TextView? = null
    }
}
