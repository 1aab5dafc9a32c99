/*
 * Receives the grid position of a short video to delete.
 */
package com.ixrenix.apaas.widget.view.shortvideo

interface OnShortVideoDeleteListener {
    fun onDelete(position: Int)
}
