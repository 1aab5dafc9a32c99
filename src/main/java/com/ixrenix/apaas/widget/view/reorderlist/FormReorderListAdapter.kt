/*
 * Binds reorder rows through a FormReorderListDelegate, which supplies the count, the content and
 * the index label of each row; with no delegate the list has no rows. Setting a delegate redraws
 * every row. updateStatus only stores its flags, which take effect as rows are next bound.
 */
package com.ixrenix.apaas.widget.view.reorderlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.widget.R

/**
 * Rows of a reorder list; each shows its index label when indexAble. While sorting, the rows
 * take no taps (a long press drags them).
 */
class FormReorderListAdapter(
    private val recyclerView: RecyclerView,
    private val context: Context,
    private val indexAble: Boolean
) : RecyclerView.Adapter<FormReorderListViewHolder>() {
    private var delegate: FormReorderListDelegate? = null
    private var isSortState = false
    private var isItemCanClick = true

    fun setFormReorderListDelegate(delegate: FormReorderListDelegate?) {
        this.delegate = delegate
        // A full redraw is needed because the delegate decides the item count.
        notifyDataSetChanged()
    }

    /**
     * Nothing here rebinds rows, so a new isItemCanClick reaches a visible row only when that row
     * is next bound.
     */
    fun updateStatus(isSortState: Boolean, isItemCanClick: Boolean) {
        this.isSortState = isSortState
        this.isItemCanClick = isItemCanClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormReorderListViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_form_reorderlist, parent, false)
        return FormReorderListViewHolder(view)
    }

    override fun getItemCount(): Int = delegate?.itemCount ?: 0

    override fun onBindViewHolder(holder: FormReorderListViewHolder, position: Int) {
        // Without a delegate a recycled row keeps whatever it showed before.
        val delegate = delegate ?: return
        delegate.onBindItemView(holder, position)
        holder.mCount?.visibility = if (indexAble) View.VISIBLE else View.GONE
        holder.mCount?.text = delegate.getRowAutoIndex(holder, position)
        // Disabling the row's container is what keeps rows from taking taps.
        holder.layoutContainer?.isEnabled = isItemCanClick
    }
}
