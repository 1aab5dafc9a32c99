/*
 * Lazily builds a pool of inflated child rows inside one RecyclerView item. getItemView inflates
 * rows and appends them to the item_message_child layout until the requested index exists.
 * hideItemViewFromPos hides rows from a given index onward. Rows are never removed, only hidden,
 * so they are reused across bindings.
 */
package com.ixrenix.apaas.engine.message.customermessage

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.engine.message.R

import java.util.LinkedHashMap

class CustomerMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Keyed by row index; keys run from 0 to size-1 because rows are only added in ascending
     * order.
     */
    private val recycleViews = LinkedHashMap<Int, ItemContainerView?>()
    private var viewGroup : View?
    init {
        viewGroup = itemView
    }

    fun getItemView(position: Int): ItemContainerView? {
        if (recycleViews.size > position) {
            return recycleViews[position]
        } else {

            // Fills every missing index up to position, e.g. with size 2 and position 4 it
            // inflates rows 2, 3 and 4 in that order.
            for (i in recycleViews.size .. position) {
                val iv = createItemView()
                val child =  viewGroup?.findViewById<LinearLayout>(R.id.item_message_child)
                child?.addView(iv.itemView)
                recycleViews[i] = iv
            }

            return recycleViews[position]
        }
    }

    fun hideItemViewFromPos(position: Int) {
        if (recycleViews.size > position){
            for (i in position .. recycleViews.size) {
                recycleViews[i]?.itemView?.visibility = View.GONE
            }
        }
    }

    private fun createItemView() : ItemContainerView{

        val view = LayoutInflater.from(itemView.context).inflate(R.layout.item_customermessage_view, null, false)
        return ItemContainerView(view)
    }
}
