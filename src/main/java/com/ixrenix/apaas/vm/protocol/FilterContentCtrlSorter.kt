/*
 * Holds one shared, mutable order of filter control type names that the sort extension uses as its
 * key. insertCtrl changes that order for every later sort.
 */
package com.ixrenix.apaas.vm.protocol

/**
 * 定义需要排列的控件。
 * */
object FilterContentCtrlSorter {

    private val sortedCtrls = mutableListOf<String>()
    init {
        sortedCtrls.addAll(
            listOf(
                "scan",
                "filtertextinput",
                "filteradvancesearch",
                "filtersort",
                "dropdownbox",
                "cascade",
                "datatree",
                "datepicker",
                "checkbutton",
                "numberinputrange",
                "daterange",
                "selectbox",
                "sortbutton"
            )
        )
    }

    fun getSortIndex(type: String?): Int {
        if (type.isNullOrEmpty()) return Int.MAX_VALUE
        // Aliases are mapped to a listed name first, so "searchbar" ranks as "filtertextinput".
        val realType = when(type) {
            "searchbar" -> "filtertextinput"
            "date", "filterdatepicker" -> "datepicker"
            else -> type
        }
        val index = sortedCtrls.indexOf(realType)
        return if (index == -1) Int.MAX_VALUE else index
    }

    fun getFilterSortedCtrls() = sortedCtrls.toList()

    fun insertCtrl(type: String, position: Int): Boolean {
        // A position equal to the size appends. Each insert shifts the index of every later type
        // by one.
        if (position > sortedCtrls.size) return false
        sortedCtrls.add(position, type)
        return true
    }

}
