/*
 * Turns rows supplied by a FormNormalListDelegate into RecyclerView items, all built from one
 * layout with a content container, an optional checkbox and an optional arrow. The delegate
 * supplies the item count and fills each row. It decides whether arrows show and whether rows are
 * clickable, and it receives check changes or action events. Without a delegate the list is empty.
 * Tapping a row either flips its checkbox, when the delegate allows item clicks, or sends the row
 * position to onExecActionEvent.
 */
package com.ixrenix.apaas.widget.view.normallist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R

class FormNormalListAdapter constructor(
    context: Context,
    private val checkAble: Boolean
) : RecyclerView.Adapter<FormNormalListViewHolder>() {
    private var delegate: FormNormalListDelegate? = null
    private val mContext = context

    fun getDelegate() = delegate

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormNormalListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_form_normallist,
            parent, false
        )
        val form = FormNormalListViewHolder(view, viewType)
        form.layoutContainer = view.findViewById<View>(R.id.form_normallist_container) as? FormDynamicView
        form.checkBox = view.findViewById<CheckBox>(R.id.form_normallist_checkbox)
        form.arrowView = view.findViewById<ImageView>(R.id.form_normallist_arrow)
        if (form.checkBox != null) {
            form.checkBox?.visibility = if (checkAble) View.VISIBLE else View.GONE
        }

        // Arrow visibility is decided once per holder, at creation, so it reflects the delegate
        // present at that moment; a holder created while no delegate is set keeps its arrow hidden
        // even when it is rebound later.
        form.arrowView?.run {
            val showArrow = if (delegate != null && delegate!!.canShowArrow()) true else false
            visibility = if (showArrow) View.VISIBLE else View.GONE
        }
        setViewPadding(form.layoutContainer)
        return form
    }

    override fun getItemCount(): Int {
        return delegate?.run {
            itemCount
        } ?: 0
    }

    override fun onBindViewHolder(holder: FormNormalListViewHolder, position: Int) {
        delegate?.run {
            onBindItemView(holder, position)

            val isItemCheck = isItemCheck(position)
            val isCanClick = isCanItemClick()

            // A CheckBox toggles itself before its click listener runs, so isChecked inside the
            // listener is already the new state that is reported to the delegate.
            holder.checkBox?.run {
                isChecked = isItemCheck
                setOnClickListener(object : OnSafeClickListener() {
                    override fun onSafeClick(v: View) {
                        updateItemCheck(position, isChecked)
                    }
                })
            }
            // When item clicks are allowed, a tap on the row flips the checkbox by hand and
            // reports the new state, doing the same as a direct checkbox tap; if the row has no
            // checkbox, no row listener is set in this branch.
            if (isCanClick) {
                holder.layoutContainer?.let { container ->
                    holder.checkBox?.run {
                        isChecked = isItemCheck
                        container.setOnClickListener {
                            isChecked = !isChecked
                            updateItemCheck(position, isChecked)
                        }
                    }
                }
            } else {
                holder.layoutContainer?.setOnClickListener(ItemClickListener(this, position))
            }
        }
    }

    private inner class ItemClickListener(private val eventListener: FormNormalListDelegate) :
        View.OnClickListener {
        private var position: Int = 0

        constructor(eventListener: FormNormalListDelegate, position: Int) : this(eventListener) {
            this.position = position
        }

        override fun onClick(v: View) {
            eventListener.onExecActionEvent(position)
        }
    }

    fun setDelegate(delegate: FormNormalListDelegate) {
        this.delegate = delegate
    }

    private fun setViewPadding(containView: FormDynamicView?) {
        val recyclerViewPadding = DisplayUtil.dp2px(10f)
        containView?.setPadding(
            recyclerViewPadding,
            recyclerViewPadding,
            recyclerViewPadding,
            recyclerViewPadding
        )
    }

    override fun getItemViewType(position: Int): Int {
        return LIST_HOLDER_TYPE_ROW
    }

    companion object {
        /**
         * This is the only view type, so every holder is created from the same layout.
         */
        private val LIST_HOLDER_TYPE_ROW = 1
    }
}
