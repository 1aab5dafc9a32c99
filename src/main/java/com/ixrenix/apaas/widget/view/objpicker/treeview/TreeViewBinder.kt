package com.ixrenix.apaas.widget.view.objpicker.treeview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.widget.view.objpicker.ItemViewBinder

/**
 * Binds the tree rows whose content has this binder's layout id.
 */
abstract class TreeViewBinder<VH : TreeViewBinder.ViewHolder> : ItemViewBinder<TreeNode<*>, VH>(), LayoutItemType {
    abstract fun provideViewHolder(itemView: View): VH

    abstract fun bindView(holder: VH, position: Int, node: TreeNode<*>)

    open class ViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView)
}
