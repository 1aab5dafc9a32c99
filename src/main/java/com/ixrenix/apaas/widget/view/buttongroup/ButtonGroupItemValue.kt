/*
 * Holds one button's label, icon string and enabled flag; the constructor arguments set the
 * starting values of mutable properties.
 */
package com.ixrenix.apaas.widget.view.buttongroup

class ButtonGroupItemValue(text: String, icon: String, isEnabled: Boolean) {
    var text: String = ""
    var icon: String = ""
    var isEnabled: Boolean = false

    init {
        this.text = text
        this.icon = icon
        this.isEnabled = isEnabled
    }
}
