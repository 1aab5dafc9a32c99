package com.quarora.apaas.widget.xchart.view

/**
 * What the progress chart shows. style: 0 bar, 1 ring, 2 half ring; viewMode: 0 all, 1 value and
 * target, 2 percent, 3 value, 4 nothing; colormap: upper limit -> colour, in ascending order.
 */
class XcProgressOption {
    var title: String? = null
    var value: String = "0"
    var refValue: String = "-1"
    var unit: String = ""
    var decimalDigits: String = "0"
    var style: Int = 1
    var viewMode: Int = 4
    var colormap: MutableMap<String, String> = LinkedHashMap()
}
