package com.ixrenix.apaas.widget.view.objpicker.treeview

/**
 * A row of the tree: its content, its children, whether it is expanded, and extra UI values
 * (e.g. the search text to highlight).
 */
class TreeNode<T : LayoutItemType>(val content: T) {
    var parent: TreeNode<*>? = null
        private set
    val childList: MutableList<TreeNode<*>> = mutableListOf()
    var isExpand = false
        private set
    var isRoot = false
        private set
    private val uiExtras = mutableMapOf<String, String?>()

    fun setIsRoot() {
        isRoot = true
    }

    fun addChild(child: TreeNode<*>) {
        child.parent = this
        childList.add(child)
    }

    fun expand() {
        isExpand = true
    }

    fun collapse() {
        isExpand = false
    }

    fun toggle() {
        isExpand = !isExpand
    }

    fun isLeaf() = childList.isEmpty()

    fun getHeight(): Int = parent?.let { it.getHeight() + 1 } ?: 0

    fun addUiExtra(key: String, value: String?) {
        uiExtras[key] = value
    }

    fun getUiExtra(key: String): String? = uiExtras[key]
}
