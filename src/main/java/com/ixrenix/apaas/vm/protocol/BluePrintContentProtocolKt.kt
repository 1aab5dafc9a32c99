/*
 * Helpers for printing a form. fetchPrintInfo gathers print content from the view-model tree, and
 * the String helpers pad text into fixed-width columns where a Chinese character takes two
 * columns. For images, toBitmap renders the views and stacks children with appendBitMap, compress
 * scales the result, and CPCLPrintData encodes it at one bit per pixel.
 */
@file:JvmName("BluePrintContentProtocolKt")

package com.ixrenix.apaas.vm.protocol

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.ScrollView
import com.github.promeg.pinyinhelper.Pinyin
import com.ixrenix.apaas.base.component.FormViewModel
import java.io.UnsupportedEncodingException
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Builds CPCL text with these parts in order: a header carrying dpi for both resolutions, the
 * bitmap height and quantity 1; an EG command giving bytes per row, height and origin 0,0; hex
 * pixel bytes; FORM and PRINT.
 */
fun Bitmap.CPCLPrintData(dpi: Int): ByteArray {
    val sb = StringBuffer("")
    //设置标签纸长度(label width,label height)
    sb.append("! 0 $dpi $dpi $height 1\r\n")
    // 每行宽度补齐到 8 的倍数
    var i = 8 - width % 8
    if (i == 8) {
        i = width
    } else {
        i += width
    }
    sb.append("EG " + i / 8 + " " + this.height + " " + 0 + " " + 0 + " ")
    for (j in 0 until this.height) {
        var temp = 0
        var mask = 128
        for (k in 0 until i) {
            // Gray is the inverted RGB average, so darker pixels score higher, and padding columns
            // score 0 and stay blank.
            val gray = if (k < width) {
                val colorvalue = getPixel(k, j)
                255 - (Color.red(colorvalue) + Color.green(colorvalue)
                        + Color.blue(colorvalue)) / 3
            } else {
                0
            }
            // A pixel with an average channel value of 127 or less sets its bit, filling from the
            // most significant bit first.
            if (gray >= 128) {
                temp = temp or mask
            }
            mask = mask shr 1
            // Every 8 pixels, the byte is written as two uppercase hex digits and a space.
            if (mask == 0) {
                sb.append(temp.toHexString().uppercase(Locale.ROOT) + " ")
                temp = 0
                mask = 128
            }
        }
    }
    sb.append("\r\n")
        .append("FORM\r\n")
        .append("PRINT\r\n")
    return sb.toString().toByteArray()
}

/**
 * 图片压缩
 *
 * @param targetWidth 压缩后图片宽
 */
fun Bitmap.compress(targetWidth: Int): Bitmap {
    // Keeps the aspect ratio: a 400x300 bitmap at targetWidth 200 becomes 200x150.
    val height = ((this.height * targetWidth).toFloat() / this.width).roundToInt()
    val bitmapResult = Bitmap.createBitmap(targetWidth, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmapResult)
    canvas.drawColor(Color.WHITE)
    canvas.drawBitmap(this, Rect(0, 0, this.width, this.height), Rect(0, 0, targetWidth, height), null)
    return bitmapResult
}

fun Int.toHexString(): String {
    // Pads to two digits, so 10 gives "0a" and byte values always fill two hex places.
    var s = Integer.toHexString(this)
    if (s.length < 2) {
        s = "0$s"
    }
    return s
}

fun String.fixToLength(
    length: Int, textAlign: TextAlign = TextAlign.Left
): String {
    // Width is counted in columns by charCount, so text already at or over the length comes back
    // unchanged, never cut.
    val subLength = length - charCount()
    if (subLength <= 0) {
        return this
    }
    return when (textAlign) {
        TextAlign.Left -> {
            this + String.repeat(" ", subLength)
        }

        TextAlign.Center -> {
            // An odd amount of padding loses one column: 5 missing columns give 2 spaces on each
            // side.
            String.repeat(" ", subLength / 2) + this + String.repeat(" ", subLength / 2)
        }

        TextAlign.Right -> {
            String.repeat(" ", subLength) + this
        }
    }
}

fun String.expand(
    pos: Int, align: TextAlign, colLimit: Int, rowLimit: Int
): String {
    var str = fixToLength(colLimit, align)
    val count = str.charCount()
    return when (align) {
        TextAlign.Right -> {
            // Right alignment ends the text at column pos + colLimit; for example, pos 10,
            // colLimit 8 and a padded width of 8 give 10 leading spaces.
            val leftLength = pos + colLimit - count
            if (count < pos + colLimit) {
                String.repeat(" ", leftLength) + str
            } else {
                str
            }
        }

        else -> {
            // Other alignments start at pos unless the text would run past rowLimit. In that case
            // it shifts left, but never before column 0; rowLimit 32, count 8 and pos 30 give 24.
            var leftCount = if (rowLimit - count <= pos) {
                if (rowLimit - count < 0) 0 else rowLimit - count
            } else {
                pos
            }
            String.repeat(" ", leftCount) + str
        }
    }

}

fun String.charCount(): Int {
    var count = 0
    for (i in 0 until length) {
        val charAt = this[i]
        // Uses the Pinyin library's check, so "ab中" counts as 4.
        count += if (Pinyin.isChinese(charAt)) 2 else 1
    }
    return count
}

fun String.Companion.repeat(repeatString: String, length: Int): String {
    var result = ""
    for (i in 0 until length) {
        result += repeatString
    }
    return result
}

fun String.toGBK(): ByteArray? {
    var result: ByteArray? = null
    try {
        result = this.toByteArray(charset("GBK"))
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
    }
    return result
}

/**
 * 获取设计器打印模版转换数据集合
 */
fun FormViewModel.fetchPrintInfo(limitCharNumber: Int): MutableList<BluePrintContent> {
    var list = mutableListOf<BluePrintContent>()
    // A node with children only passes on their content, in child order, so a hidden node with
    // children is still walked. Only leaf nodes are checked for isHidden and for the protocol.
    if(childNodes.isNotEmpty()){
        for (child in childNodes){
            list.addAll(child.fetchPrintInfo(limitCharNumber))
        }
        return list
    }else if (isHidden){
        return list

    }else {
        val protocol = (this as? BluePrintContentProtocol)
        val content = protocol?.printContent(limitCharNumber)
        if (content != null) {
            list.addAll(content)
        }
    }
    return list
}

//查找含有滚动布局的子容器，没有则直接生成Bitmap，有则递归
fun FormViewModel.toBitmap(): Bitmap? {
    var startView: View? = this.behavior?.view ?: return null
    // When no direct sub view model holds a ScrollView, this node's own view is drawn in one
    // piece.
    if (!this.hasScrollChild()) {
        // A ScrollView is swapped for its first child, so the full content height is drawn.
        if (startView is ScrollView) {
            val scrollView: ScrollView = startView
            if (scrollView.childCount > 0) {
                startView = scrollView.getChildAt(0)
            }
        }
        // Gone or unmeasured views give null, since a bitmap with zero size can't be created.
        if (startView!!.visibility == View.GONE || startView.measuredWidth == 0 || startView.measuredHeight == 0) {
            return null
        }
        val returnedBitmap = Bitmap.createBitmap(startView.measuredWidth, startView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        canvas.drawColor(Color.WHITE)
        startView.draw(canvas)
        return returnedBitmap
    }else {
        var result: Bitmap? = null
        // Otherwise, children are drawn and stacked top to bottom, skipping any that give null.
        for (child in this.childNodes) {
            println("无子节点" + this.code)
            var bitmap = child.toBitmap()
            if (bitmap != null) {
                if (result != null) {//竖向拼接
                    bitmap = result.appendBitMap(bitmap)
                }
                result = bitmap
            }
        }
        return result
    }
}

//是否含有滚动布局
fun FormViewModel.hasScrollChild(): Boolean{
    if (this.subVMs.isEmpty()) return false
    for (child in this.subVMs){
        if (child.behavior?.view is ScrollView){
            return true
        }
    }
    return false
}

fun Bitmap.appendBitMap(bitMap: Bitmap?): Bitmap {
    if (bitMap == null) {
        return this
    }
    // The new bitmap takes the wider width and the summed height. For example, 300x100 over 200x50
    // gives 300x150, and the area left uncovered stays transparent.
    val newWidth: Int = width.coerceAtLeast(bitMap.width)
    val newHeight = height + bitMap.height
    val newBitMap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(newBitMap)
    canvas.drawBitmap(this, 0f, 0f, null)
    canvas.drawBitmap(bitMap, 0f, height.toFloat(), null)
    return newBitMap
}
