/*
 * Checks that IconDataManager, once init has loaded the bundled icon font, does four things: maps
 * icon names to glyph code points, draws icons at a given colour and size, and picks an icon from
 * keyword text. Every name the widgets ask for must draw, and each document-type icon must have
 * its own glyph.
 */
package com.ixrenix.apaas.widget.manager

import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IconDataManagerTest {
    @Test
    fun iconsComeFromTheBundledFontAndKeywordsPickThem() {
        val context = RuntimeEnvironment.getApplication()
        // init must run before any lookup.
        IconDataManager.init(context)
        assertEquals("A", IconDataManager.getIconUnicode("ai"))
        assertNotNull(IconDataManager.getIcon(context, "ai", Color.BLACK, 25))
        assertNotNull(IconDataManager.getInternalIcon(context, "trash", Color.WHITE, 30))
        // Keyword matching finds an icon for text containing AI and none for text with no known
        // keyword.
        assertNotNull(IconDataManager.autoMatchIcon(context, "AI订单"))
        assertNull(IconDataManager.getIconUnicode("no-such-icon"))
        assertNull(IconDataManager.autoMatchIcon(context, "xyz"))
    }

    @Test
    fun everyIconTheCodeAsksForByNameIsDrawnAndFileTypesDiffer() {
        val context = RuntimeEnvironment.getApplication()
        IconDataManager.init(context)
        val docs = listOf("excel", "img", "music", "pdf", "ppt", "txt", "unknown", "video", "word", "zip").map { "doc-$it" }
        val names = docs + listOf("calendar", "calender-day", "calender-empty", "calender-month", "calender-time",
            "calender-week", "camera-f", "camera-switch", "chevron-down", "chevron-left-l", "chevron-right",
            "chevron-right-l", "close", "del", "dismiss-f", "download", "download-f", "filter-more", "folder-f",
            "minus-circle", "nav_cancel", "person-plus", "record", "search")
        for (name in names) assertNotNull(name, IconDataManager.getIcon(context, name, Color.BLACK, 25))
        assertNotNull(IconDataManager.getInternalIcon(context, "record", Color.BLACK, 25))
        // Ten document names must give ten distinct code points, so no two file types share a
        // glyph.
        assertEquals(docs.size, docs.map { IconDataManager.getIconUnicode(it) }.toSet().size)
    }
}
