/*
 * Shows PersistentLocPoint rows from a list it keeps by reference. refresh swaps the contents and
 * redraws every row. A tap goes to RouterItemFragment's listener, which may be null.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint

/**
 * 轨迹点列表：每行一个位置点（时间、经纬度、地址），点击交给 [listener]。
 */
class RouterItemRecyclerViewAdapter(
    private val items: MutableList<PersistentLocPoint>,
    private val listener: RouterItemFragment.OnListFragmentInteractionListener?
) : RecyclerView.Adapter<RouterItemRecyclerViewAdapter.ViewHolder>() {

    /**
     * Clears and refills the very list given to the constructor, so the caller's list changes as
     * well.
     */
    fun refresh(list: List<PersistentLocPoint>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(parent.context).apply { setPadding(24, 16, 24, 16) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Time and coordinates go on the first line and the address on the second; a missing time
        // or address is shown as empty.
        holder.text.text = "${item.locTimeInFormat ?: ""}  ${item.latitude},${item.longitude}\n${item.address ?: ""}"
        holder.text.setOnClickListener { listener?.onListFragmentInteraction(item) }
    }

    override fun getItemCount() = items.size

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
