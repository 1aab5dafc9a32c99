/*
 * Checks how receipt text is laid out in character columns of fixed width, and how a bitmap
 * becomes a CPCL print job. arrangeTexts pads each BluePrintTextContent to its column on a row of
 * the given width; a Chinese character counts as two columns, and overflowing text moves to its
 * own line. adjustTableColumnWidth widens the first column to the space the other columns leave.
 * CPCLPrintData emits a header, the raster rows and the print command.
 */
package com.ixrenix.apaas.vm.protocol

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BluePrintContentTest {

    /**
     * Builds one column cell; the alignment is set after construction and is Left unless given.
     */
    private fun text(content: String, width: Int, align: TextAlign = TextAlign.Left) =
        BluePrintTextContent(content, width).also { it.textAlign = align }

    @Test
    fun columnsArePaddedToTheirWidthsAndChineseTakesTwoColumns() {
        // 中文 takes 4 columns and is padded to 6; 7 is right-aligned in 4, so it becomes three
        // spaces and 7, and the row is 中文, five spaces, then 7.
        val lines = BluePrintHelper.arrangeTexts(listOf(text("中文", 6), text("7", 4, TextAlign.Right)), 10)
        assertEquals(listOf("中文     7"), lines)
    }

    @Test
    fun textWiderThanItsColumnGetsItsOwnLineAtItsColumn() {
        val lines = BluePrintHelper.arrangeTexts(listOf(text("ab", 4), text("overflowing", 4)), 16)
        // ab fills its 4-wide column as ab plus two spaces; overflowing is 11 wide, more than its
        // 4, so it goes on a second line that starts with 4 spaces, the first column's width.
        assertEquals(listOf("ab  ", "    overflowing"), lines)
    }

    @Test
    fun firstColumnTakesTheSpaceLeftOnTheRow() {
        val columns = listOf(text("a", 10), text("b", 8), text("c", 6))
        // The other columns keep 8 and 6, so the first gets 32 - 8 - 6 = 18 instead of its 10.
        BluePrintHelper.adjustTableColumnWidth(columns, 32)
        assertEquals(18, columns[0].expectCharNumber)
    }

    @Test
    fun cpclJobHoldsHeaderRasterRowsAndPrint() {
        val bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        bitmap.setPixel(0, 0, Color.BLACK)
        bitmap.setPixel(9, 1, Color.BLACK)
        // Traced: the header gives offset 0, 203 by 203 dpi, height 2 and one copy. EG 2 2 means 2
        // bytes a row (10 pixels round up to 16 bits) and 2 rows at 0,0. Black pixel 0 sets the
        // high bit of row 0's first byte (80), and pixel 9 sets the second-highest bit of row 1's
        // second byte (40).
        assertEquals(
            "! 0 203 203 2 1\r\nEG 2 2 0 0 80 00 00 40 \r\nFORM\r\nPRINT\r\n",
            String(bitmap.CPCLPrintData(203))
        )
    }
}
