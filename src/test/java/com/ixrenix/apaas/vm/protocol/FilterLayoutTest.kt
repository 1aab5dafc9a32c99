/*
 * Checks two layout rules of the filter bar: the sort rank of each filter control type, and the
 * width each item type takes from a row. In FilterContentCtrlSorter.getSortIndex, aliases share a
 * rank, and unknown or null types get Int.MAX_VALUE so they sort after every known type.
 * FilterItemType.itemWidth gives shares of the row minus one spacing, or fixed sizes.
 */
package com.ixrenix.apaas.vm.protocol

import com.ixrenix.apaas.utils.DisplayUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterLayoutTest {

    @Test
    fun filterItemsRankByTypeWithAliasesAndUnknownLast() {
        // A function reference, so each check below reads as a call on a type name.
        val rank = FilterContentCtrlSorter::getSortIndex
        assertEquals(rank("filtertextinput"), rank("searchbar"))
        assertEquals(rank("datepicker"), rank("date"))
        assertTrue(rank("scan") < rank("searchbar"))
        assertTrue(rank("searchbar") < rank("sortbutton"))
        assertEquals(Int.MAX_VALUE, rank("text"))
        assertEquals(Int.MAX_VALUE, rank(null))
    }

    @Test
    fun itemWidthsAreSharesOfTheRowLessSpacing() {
        val spacing = DisplayUtil.dp2px(10f)
        // With a 1080 px row, a normal item gets 0.25 of what is left after one 10 dp spacing, and
        // a sort or advanced item gets 0.45; dp depends on the display density, so the values are
        // computed, not written out.
        assertEquals((1080 - spacing) * 0.25f, FilterItemType.itemWidth(FilterItemType.MIN_NORMAL, 1080))
        assertEquals((1080 - spacing) * 0.45f, FilterItemType.itemWidth(FilterItemType.SORT_OR_ADVANCE, 1080))
        // The fixed type gets 40 dp instead of a share of the row, and NONE gets 0.
        assertEquals(DisplayUtil.dp2px(40f).toFloat(), FilterItemType.itemWidth(FilterItemType.FIXED_LESS_THAN_NORMAL, 1080))
        assertEquals(0f, FilterItemType.itemWidth(FilterItemType.NONE, 1080))
    }
}
