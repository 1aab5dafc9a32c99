package com.ixrenix.apaas.widget.view.fragment

/**
 * What the array editor's buttons do: add a row, clear all rows, tap or delete one row.
 */
interface FragmentEditorDelegate {
    fun appendFragment()

    fun cleanFragment()

    fun clickFragmentRowAt(position: Int)

    fun deleteFragmentRowAt(position: Int)
}
