package com.ixrenix.apaas.widget.view.objpicker.treeview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.widget.view.objpicker.ItemViewBinder

/**
 * Shows a tree as a list: roots, and below each expanded node its children, indented by depth.
 * A tap on a row with children expands or collapses it. hasHeader says that the list view puts a
 * header row before the adapter's rows.
 */
class TreeViewAdapter(
    nodes: List<TreeNode<*>>,
    private val binders: List<ItemViewBinder<*, *>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var hasHeader = false
    private val roots = mutableListOf<TreeNode<*>>()
    private val displayNodes = mutableListOf<TreeNode<*>>()

    init {
        refresh(nodes)
    }

    fun refresh(nodes: List<TreeNode<*>>) {
        roots.clear()
        roots.addAll(nodes)
        rebuild()
    }

    private fun rebuild() {
        displayNodes.clear()
        fun add(node: TreeNode<*>) {
            displayNodes.add(node)
            if (node.isExpand) node.childList.forEach { add(it) }
        }
        roots.forEach { add(it) }
        notifyDataSetChanged()
    }

    private fun binderFor(layoutId: Int): TreeViewBinder<TreeViewBinder.ViewHolder> {
        @Suppress("UNCHECKED_CAST")
        return binders.first { (it as TreeViewBinder<*>).getLayoutId() == layoutId } as TreeViewBinder<TreeViewBinder.ViewHolder>
    }

    override fun getItemViewType(position: Int): Int = displayNodes[position].content.getLayoutId()

    override fun getItemCount(): Int = displayNodes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return binderFor(viewType).provideViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val node = displayNodes[position]
        val indent = node.getHeight() * holder.itemView.resources.displayMetrics.density * 16
        holder.itemView.setPaddingRelative(indent.toInt(), holder.itemView.paddingTop, holder.itemView.paddingEnd, holder.itemView.paddingBottom)
        val binder = binderFor(node.content.getLayoutId())
        // Cleared before the binder runs, so a leaf keeps only the listener its binder sets.
        holder.itemView.setOnClickListener(null)
        binder.bindView(holder as TreeViewBinder.ViewHolder, position, node)
        if (!node.isLeaf()) {
            holder.itemView.setOnClickListener {
                node.toggle()
                rebuild()
            }
        }
    }
}
