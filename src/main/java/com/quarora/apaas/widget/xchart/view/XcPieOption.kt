package com.quarora.apaas.widget.xchart.view

/**
 * What the pie chart shows: title, hole, palette, legend and percentage switches, and the slices.
 */
class XcPieOption {
    var title: String? = null
    var hollow: Int = 0
    var palette: String = ""
    var showlegend: Int = 1
    var showpercentage: Int = 1
    var data: MutableList<DataStruct>? = mutableListOf()

    class DataStruct(var value: String?, var name: String?)
}
