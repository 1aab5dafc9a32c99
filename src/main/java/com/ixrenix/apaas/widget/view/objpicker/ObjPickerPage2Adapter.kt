/*
 * Lists picker nodes with only a label and a checkbox, with the same enable and toggle flow as
 * ObjPickerAdapter. NodeCheckListener.isEnable gates each row on bind. A toggle flips
 * Node.isChecked and reports the change through onChecked. That result is ignored here, so the
 * listener cannot reject a toggle.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

class ObjPickerPage2Adapter : RecyclerView.Adapter<ObjPickerPage2Adapter.CustomViewHolder>() {
    private var dataSourceList: List<Node>? = null
    var nodeCheckListener: NodeCheckListener? = null
        @JvmName("setNodeCheckListenerValue") set

    fun setNodeCheckListener(nodeCheckListener: NodeCheckListener?) {
        this.nodeCheckListener = nodeCheckListener
    }

    /**
     * Unlike ObjPickerAdapter, this holder has no extra property rows, so it does not depend on
     * the data at creation.
     */
    class CustomViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var cb: CheckBox = itemView.findViewById<View>(R.id.cb) as CheckBox
        var label: TextView = itemView.findViewById<View>(R.id.label) as TextView
        var enable = true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val layout =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_objpicker_page2, parent, false)
        return CustomViewHolder(layout)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val node = dataSourceList?.get(position)
        holder.label.text = node?.textValue

        // A tap sets the box to the inverse of the node's state, and the checked-change listener
        // then does the toggle.
        holder.itemView.setOnClickListener {
            if(holder.enable) {
                holder.cb.isChecked = !(node?.isChecked ?: false)
            }
        }

        node?.let {
            nodeCheckListener?.run {
                holder.enable = this.isEnable(it)
                holder.cb.isEnabled = holder.enable
                holder.cb.isClickable = holder.enable
            }
        }

        // Detaching the old listener before restoring state keeps a recycled holder from toggling
        // the node it showed before.
        holder.cb.setOnCheckedChangeListener(null)
        holder.cb.isChecked = node?.isChecked ?: false
        if(holder.enable) {
            holder.cb.setOnCheckedChangeListener { _, isChecked ->
                node?.run {
                    // The flag is flipped, not assigned, so it stays correct only while every
                    // change to the box goes through this listener.
                    this.isChecked = !this.isChecked
                }
                node?.let {
                    nodeCheckListener?.run {
                        // The Boolean returned by onChecked is discarded, and the box keeps
                        // whatever state the user chose.
                        onChecked(isChecked, it)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = dataSourceList?.size ?: 0

    /**
     * Only the reference is swapped, so the caller must notify the adapter for the list to redraw.
     */
    fun setDataSource(dataSource: List<Node>?) {
        dataSourceList = dataSource
    }
}
