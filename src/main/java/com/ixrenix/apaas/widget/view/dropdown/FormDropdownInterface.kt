/*
 * Takes the options a dropdown field offers; the list may be null.
 */
package com.ixrenix.apaas.widget.view.dropdown

interface FormDropdownInterface {
    fun setOptions(options: List<DropdownOptionValue>?)
}
