package com.ixrenix.apaas.engine.newapproval.ui.selectperson;

/** A person row was checked or unchecked. */
public interface OnPersonSelected {
    void onPersonSelected(int position, boolean isSelected);
}
