package com.ixrenix.apaas.widget.xchart.linebar

/**
 * Settings of a combined line and bar chart: the bar part and the line part, each with its series.
 */
class XcLineBarOption {
    var title: String? = null
    var showlegend: String? = null
    var showxaxis: String? = null
    var showyaxis: String? = null
    var showreflines: String? = null
    var palette: String? = null
    var slanted: String? = null
    var barOption: Option? = null
    var lineOption: Option? = null

    class Option {
        var series: List<Series>? = null
        var showvalue: String? = null
        var yaxisformatter: String? = null
        var direction: String? = null
        var decimaldigits: String? = null
    }

    class Series {
        var title: String? = null
    }
}
