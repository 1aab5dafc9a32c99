/*
 * Shows each channel as a padded text row, blue when chosen and dark grey otherwise; a tap makes
 * that channel the only chosen one, redraws the list and passes the channel to the optional
 * listener.
 */
package com.ixrenix.apaas.vm.scene.receipt

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The list of payment channels; a tap marks the channel chosen and tells the listener.
 */
class ReceiptChannelAdapter(private val channels: List<Channel>?) :
    RecyclerView.Adapter<ReceiptChannelAdapter.ChannelHolder>() {

    private var channelSelectListener: ChannelSelectListener? = null

    interface ChannelSelectListener {
        fun onItemClick(channel: Channel)
    }

    fun setChannelSelectListener(listener: ChannelSelectListener) {
        channelSelectListener = listener
    }

    class ChannelHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelHolder {
        val textView = TextView(parent.context)
        /**
         * 16 dp in pixels, for example 32 at density 2.0.
         */
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ChannelHolder(textView)
    }

    override fun onBindViewHolder(holder: ChannelHolder, position: Int) {
        // Binding only happens while getItemCount is above zero, which needs a non-null list.
        val channel = channels!![position]
        holder.textView.text = channel.name
        holder.textView.setTextColor(if (channel.selected) Color.parseColor("#FF1E6FD9") else Color.parseColor("#FF333333"))
        holder.textView.setOnClickListener {
            // Leaves only the tapped channel chosen; rows are matched by equality.
            channels.forEach { it.selected = it == channel }
            // The whole list is redrawn because the row chosen before also changes colour.
            notifyDataSetChanged()
            channelSelectListener?.onItemClick(channel)
        }
    }

    override fun getItemCount(): Int = channels?.size ?: 0
}
