package com.ixrenix.apaas.widget.view.objpicker.treeview

/**
 * The row layout an item is shown with; a binder with the same layout id binds it.
 */
interface LayoutItemType {
    fun getLayoutId(): Int
}
