/*
 * Maps a series count to chart colors, as hex strings or as parsed color ints. Counts up to 6 take
 * the fixed array for that count from sequentialMap. Larger counts cycle through the 22 entries of
 * qualitative, so colors repeat once the count passes 22.
 */
package com.ixrenix.apaas.widget.xchart.base

import android.graphics.Color

object Palette {
    fun getColorArray(dataSize: Int): Array<String>? {
        return if (dataSize <= 6) {
            // Null for a count of 0 or below, since sequentialMap only has keys 1 to 6.
            sequentialMap[dataSize]
        } else {
            val result = mutableListOf<String>()
            for (i in 0 until dataSize) {
                // Wraps around the 22 colors: with 25 series, index 22 takes qualitative[0] again.
                result.add(qualitative[i % 22])
            }
            result.toTypedArray()
        }
    }

    fun getColorIntArray(dataSize: Int): Array<Int> {
        val resultArray = mutableListOf<Int>()
        if (dataSize <= 6) {
            // For 0 or a negative count this is null, but the loop below runs no times, so an
            // empty array comes back instead of a crash.
            val colorArray = sequentialMap[dataSize]
            for (i in 0 until dataSize) {
                resultArray.add(Color.parseColor(colorArray!![i]))
            }
            return resultArray.toTypedArray()
        } else {
            for (i in 0 until dataSize) {
                resultArray.add(Color.parseColor(qualitative[i % 22]))
            }
            return resultArray.toTypedArray()
        }
    }
}
/**
 * Each key equals its array's length, which keeps the indexes in getColorIntArray in range.
 */
val sequentialMap: Map<Int, Array<String>> = linkedMapOf<Int, Array<String>>(
    Pair(1, arrayOf("#417AE7")),
    Pair(2, arrayOf("#A5C0F3", "#417AE7")),
    Pair(3, arrayOf("#A5C0F3", "#417AE7", "#1E60DC")),
    Pair(4, arrayOf("#A5C0F3", "#82A7EE", "#417AE7", "#3E77E4")),
    Pair(5, arrayOf("#A5C0F3", "#82A7EE", "#417AE7", "#3E77E4","#1E60DC")),
    Pair(6, arrayOf("#C7D8F7","#A5C0F3", "#82A7EE", "#417AE7", "#3E77E4","#1E60DC"))
)
/**
 * The modulus 22 in both methods assumes exactly this many entries.
 */
val qualitative = arrayOf(
    "#5EA3E8",
    "#F2793E",
    "#1FD498",
    "#F54C7F",
    "#A468E6",
    "#17C5D9",
    "#545EFA",
    "#DE42B8",
    "#92B8C7",
    "#F56B6B",
    "#3F85C9",
    "#1D7BD9",
    "#E64B01",
    "#05B378",
    "#EB0A4D",
    "#872FE6",
    "#0CAEBF",
    "#2836E8",
    "#C71B9D",
    "#619FB8",
    "#EB3434",
    "#1E71BF"
)
