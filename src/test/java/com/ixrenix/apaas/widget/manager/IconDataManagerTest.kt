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
        IconDataManager.init(context)
        assertEquals("A", IconDataManager.getIconUnicode("ai"))
        assertNotNull(IconDataManager.getIcon(context, "ai", Color.BLACK, 25))
        assertNotNull(IconDataManager.getInternalIcon(context, "trash", Color.WHITE, 30))
        assertNotNull(IconDataManager.autoMatchIcon(context, "AI订单"))
        assertNull(IconDataManager.getIconUnicode("no-such-icon"))
        assertNull(IconDataManager.autoMatchIcon(context, "xyz"))
    }
}
