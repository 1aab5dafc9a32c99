package com.ixrenix.apaas.engine.bizuiengine.protocol

/** A control that shows navigation nodes (the `pagelistrequest` action hands them in). */
interface NavigationMenuProtocol {
    fun updateMenuValue(menuData: List<Any>)
}
