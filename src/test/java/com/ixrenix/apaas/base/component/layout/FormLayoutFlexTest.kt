/*
 * Checks how YogaLayoutS lays out plain views once FormLayoutSetting has turned protocol strings
 * such as "horizontal", "wrap", "spacebetween" and a flex grow of "1" into flex values. Each test
 * nests a row in a root, measures the root at an exact 1000 px width with an unspecified height,
 * lays it out at its measured size and reads the children's positions and sizes.
 */
package com.ixrenix.apaas.base.component.layout

import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Form containers lay out their controls by the flex settings of the page protocol, through
 * YogaLayoutS and the pure-Java Yoga stand-in (stubs/com/facebook/yoga).
 */
@RunWith(RobolectricTestRunner::class)
class FormLayoutFlexTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Makes params of the given size and runs the setting block on a FormLayoutSetting wrapped
     * around them, so the flex values are in the params before addView; -1 and -2 are MATCH_PARENT
     * and WRAP_CONTENT.
     */
    private fun params(width: Int, height: Int, setting: FormLayoutSetting.() -> Unit = {}) =
        YogaLayoutS.LayoutParams(width, height).also { FormLayoutSetting(it, context).setting() }

    private fun layOut(root: YogaLayoutS) {
        // An unspecified height lets the root take its content's height, and layout then uses
        // exactly the measured size.
        root.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
    }

    @Test
    fun horizontalWrapLayoutBreaksLinesAndSpacesItems() {
        val root = YogaLayoutS(context)
        val row = YogaLayoutS(context)
        root.addView(row, params(-1, -2) {
            setFlexDirection("horizontal"); setFlexWrap("wrap"); setJustifyContent("spacebetween")
        })
        // Worked example: in a 1000 px wrapping row two 400 px items fit (800), spacebetween
        // pushes the second to 1000 - 400 = 600, and the third wraps to a second line at top 50,
        // so the row is 100 tall.
        val items = List(3) { View(context).also { row.addView(it, params(400, 50)) } }
        layOut(root)

        assertEquals(listOf(0, 600, 0), items.map { it.left })
        assertEquals(listOf(0, 0, 50), items.map { it.top })
        assertEquals(100, row.height)
        assertEquals(1000, row.width)
    }

    @Test
    fun growingControlTakesTheRoomThatGoneControlsLeave() {
        val root = YogaLayoutS(context)
        val row = YogaLayoutS(context)
        root.addView(row, params(-1, -2) { setFlexDirection("horizontal") })
        val fixed = View(context).also { row.addView(it, params(300, 40)) }
        val grow = TextView(context).also { it.text = "ok"; row.addView(it, params(-2, 40) { setFlexGrow("1") }) }
        // The GONE view's 200 px is left out of the layout, so grow takes 1000 - 300 = 700 and not
        // 500, and the root's height is the 40 of the row.
        View(context).also { row.addView(it, params(200, 40)); it.visibility = View.GONE }
        layOut(root)

        assertEquals(300, fixed.width)
        assertEquals(300, grow.left)
        assertEquals(700, grow.width)
        assertEquals(40, root.height)
    }

    @Test
    fun outermostLayoutTakesEachNewMeasureOfItsParent() {
        val root = YogaLayoutS(context)
        View(context).also { root.addView(it, params(300, 40)) }
        // first measured to fill an exact height (a scroll view filling its viewport), then by its content
        root.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY))
        // The next measure uses an unspecified height and must give 40, not the 500 kept from this
        // one, so each new measure is laid out afresh.
        assertEquals(500, root.measuredHeight)
        layOut(root)
        assertEquals(40, root.height)
    }
}
