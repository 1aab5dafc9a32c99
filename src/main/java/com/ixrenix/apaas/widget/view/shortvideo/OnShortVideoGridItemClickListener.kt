package com.ixrenix.apaas.widget.view.shortvideo

/**
 * Taps in a short-video grid: the add tile, an item, its delete icon, a long press.
 */
interface OnShortVideoGridItemClickListener {
    fun onClick()

    fun onItemClick(position: Int, data: Any)

    fun onItemDelClick(position: Int, data: Any)

    fun onItemLongClick(position: Int, data: Any)
}
