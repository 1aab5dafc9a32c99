/*
 * Lays out text rows of a fixed character width. arrangeTexts packs text contents into lines, and
 * any item too long for its column is sent to its own expanded line. adjustTableColumnWidth gives
 * the spare width of a row to its first column.
 */
package com.ixrenix.apaas.vm.protocol

import kotlin.jvm.JvmStatic

object BluePrintHelper {

    /**
     * 给定长度为n，只允许最大显示m个字节，判断每个元素的内容是否超出期望的空间，超出则单独展开成行，否则补齐到期望长度后拼接在当前行。
     * */
    @JvmStatic
    fun arrangeTexts(texts: List<BluePrintContent>, limitCharNumber: Int): List<String> {
        val result = mutableListOf<String>()
        var currentText = ""
        var hasNewLine = true
        // Running sum of the expected widths of the text items seen so far, used as the column
        // offset. E.g. with widths 10 and 8 where the second overflows, it is expanded at offset
        // 10, and a third item then starts a line indented by 18 spaces.
        var expectCharNumber = 0
        texts.forEach {
            // 只解析文字。
            if (it !is BluePrintTextContent) return@forEach
            if (currentText.isEmpty()) {
                // 起始，确保要展示的在正确的位置上。
                currentText += String.repeat(" ", expectCharNumber)
            }
            val charNumber = it.content?.charCount() ?: 0
            val expectNumber = (it.expectCharNumber ?: 0).also { n ->
                expectCharNumber += n
            }
            // 空间不足。
            if (charNumber > expectNumber) {
                // 结束当前的任务。
                if (!hasNewLine) {
                    result.add(currentText)
                }
                // 单独处理本身。
                result.add(it.content!!.expand(expectCharNumber - expectNumber, it.textAlign, expectNumber, limitCharNumber))
                currentText = ""
                hasNewLine = true
            } else {
                currentText += it.content?.let { content -> content.fixToLength(expectNumber, it.textAlign) } ?: String.repeat(" ", expectNumber)
                // 有留在当前行的可能。
                hasNewLine = false
            }
        }
        if (currentText.isNotEmpty()) {
            result.add(currentText)
        }
        return result
    }

    /**
     * 打印长虚线。
     * */
    @JvmStatic
    fun sepLineString(limitCharNumber: Int): String = String.repeat("-", limitCharNumber)

    /**
     * 存在一行放多个components的情况，需要处理每个元素宽度的占比，整体不超过【limitCharNumber】
     * 目前的想法是把第一个元素撑大到极限。
     * */
    @JvmStatic
    fun adjustTableColumnWidth(texts: List<BluePrintContent>, limitCharNumber: Int) {
        val charNumbers = texts.map { (it as? BluePrintTextContent)?.expectCharNumber ?: 0 }
        // reduce throws on an empty list. E.g. limit 32 with widths 10, 8 and 6 totals 24, so the
        // first column grows by 8 to 18. Non-text items count as 0, and a null first width stays
        // null.
        val totalCharNumber = charNumbers.reduce { acc, i -> acc + i }
        val remainingSpace = limitCharNumber - totalCharNumber
        val firstText = texts.firstOrNull() as? BluePrintTextContent
        if ((firstText != null) && remainingSpace > 0) {
            firstText.expectCharNumber = firstText.expectCharNumber?.plus(remainingSpace)
        }
    }

}
