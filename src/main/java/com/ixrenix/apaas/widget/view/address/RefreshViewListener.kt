/*
 * Hears a tap on a RefreshView, given the tapped view itself.
 */
package com.ixrenix.apaas.widget.view.address

interface RefreshViewListener {
    fun onClick(v: RefreshView)
}
