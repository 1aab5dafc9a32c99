package com.ixrenix.apaas.widget.xchart.base

import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * X axis labels: the category name at each whole x position (x = 2.5 shows category 2).
 */
class XAxisValueFormatter : ValueFormatter() {
    private var xValues: List<String> = emptyList()

    fun setXValues(values: List<String>?) {
        xValues = values ?: emptyList()
    }

    override fun getFormattedValue(value: Float): String = xValues.getOrNull(value.toInt()) ?: ""
}

/**
 * Y axis labels: the value followed by the configured unit (e.g. "%" or "元").
 */
class YAxisValueFormatter(private val unit: String) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        val number = if (value == value.toLong().toFloat()) value.toLong().toString() else value.toString()
        return number + unit
    }
}
