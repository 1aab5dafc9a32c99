/*
 * Exercises the shared screen base classes under Robolectric. It covers the navigation bar and
 * back button, the ActivityRecord registry keyed by each screen's TAG, and finishToActivity
 * unwinding a stack of screens. It also covers tip dialogs and toasts, the one-second click guard,
 * and progress on a destroyed screen. Two small subclasses give the bases concrete activities, and
 * NavScreen sets a text body so the navigation layout has content. Tests that leave delayed work
 * behind idle the main looper before they end.
 */
package com.ixrenix.apaas.widget

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.activity.NoNavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.quarora_lib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class NavScreen : NavigationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "body" })
    }
}

class PlainScreen : NoNavigationActivity()

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {
    @Test
    fun navigationScreenRecordsItselfShowsTitleAndGoesBack() {
        val activity = Robolectric.buildActivity(NavScreen::class.java).setup().get()
        // Creating the screen records it under its TAG, and pressing the back button removes it
        // again.
        assertSame(activity, ActivityRecord[activity.TAG])
        activity.navigationBar.setTitle("订单")
        assertEquals("订单", activity.findViewById<TextView>(R.id.nav_title).text.toString())
        activity.findViewById<android.view.View>(R.id.nav_left_btn).performClick()
        assertTrue(activity.isFinishing)
        assertNull(ActivityRecord[activity.TAG])
        // Lets delayed work posted while finishing run before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun finishToActivityPopsTheScreensAbove() {
        val bottom = Robolectric.buildActivity(PlainScreen::class.java).setup().get()
        val top = Robolectric.buildActivity(NavScreen::class.java).setup().get()
        // A screen without navigation must not show an action bar; a missing bar counts as not
        // showing.
        assertFalse(bottom.supportActionBar?.isShowing ?: false)
        // Unwinding to the bottom screen's own TAG finishes every screen above it and returns
        // true, leaving the bottom screen open. An unknown TAG returns false.
        assertTrue(bottom.finishToActivity(bottom.TAG))
        assertTrue(top.isFinishing)
        assertFalse(bottom.isFinishing)
        assertFalse(bottom.finishToActivity("no.such.Activity"))
        bottom.finish()
    }

    @Test
    fun tipDialogHandsTheClickedButtonAndToastShows() {
        val activity = Robolectric.buildActivity(PlainScreen::class.java).setup().get()
        var clicked: TipDialog.ButtonType? = null
        activity.showAsk("删除?") { clicked = it }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        // Clicking the negative button must hand NEGATIVE to the callback.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick()
        assertEquals(TipDialog.ButtonType.NEGATIVE, clicked)
        activity.showToast("已保存")
        assertEquals("已保存", ShadowToast.getTextOfLatestToast())
        activity.finish()
    }

    @Test
    fun safeClickIgnoresASecondClickWithinOneSecond() {
        val activity = Robolectric.buildActivity(PlainScreen::class.java).setup().get()
        var count = 0
        val view = TextView(activity)
        view.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(view: android.view.View) { count++ }
        })
        // Two clicks back to back count once. After 1100 ms, past the one-second window, a third
        // click counts again.
        view.performClick(); view.performClick()
        assertEquals(1, count)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
        assertEquals(2, count)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        activity.finish()
    }

    @Test
    fun progressWithAButtonOnAClosedScreenShowsNothing() {
        val controller = Robolectric.buildActivity(PlainScreen::class.java).setup()
        val activity = controller.get()
        // The screen is destroyed first, so openProgress must not add a ProgressDialog fragment.
        // The lookup uses the class name as the fragment tag.
        controller.pause().stop().destroy()
        activity.openProgress("上传中", "后台运行")
        assertNull(activity.fragmentManager.findFragmentByTag(ProgressDialog::class.java.name))
    }
}
