/*
 * Callback that receives the DropdownOptionValue chosen from a dropdown.
 */
package com.ixrenix.apaas.widget.view.dropdown;

public interface OnOptionSelectListener {
    void onSelected(DropdownOptionValue option);
}
