package com.ixrenix.apaas.widget.xchart.bar

/**
 * One bar: category name and value (as the page sends them).
 */
class BarChartData {
    var name: String? = null
    var value: String? = null
}

/**
 * Settings and data of a bar chart ("1"/"0" flags as the page sends them).
 */
class XcBarOption {
    var title: String? = null
    var color: String? = null
    var style: String? = null
    var direction: String? = null
    var showxaxis: String? = null
    var showyaxis: String? = null
    var showvalue: String? = null
    var marktitle: String? = null
    var markvalue: String? = null
    var datatitle: String? = null
    var data: List<BarChartData>? = null
}
