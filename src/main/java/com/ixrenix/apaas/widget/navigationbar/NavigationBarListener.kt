/*
 * Callbacks NavigationBar fires when its left or right button is clicked.
 */
package com.ixrenix.apaas.widget.navigationbar

interface NavigationBarListener {

    fun onClickLeftButton()

    fun onClickRightButton()
}
