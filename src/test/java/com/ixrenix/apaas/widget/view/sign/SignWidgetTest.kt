/*
 * Drives the signature field end to end on the main looper. The field's image tap starts
 * AddSignActivity, and touch events then draw a stroke on its canvas. Saving and confirming the
 * dialog must deliver exactly one PhotoViewModelData to the field's callback. A second test draws,
 * presses back, and expects the screen to ask first and stay open. Each test calls
 * PathConstant.init with the application before it builds any screen.
 */
package com.ixrenix.apaas.widget.view.sign

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** Tapping the signature field opens the signing screen; a drawn and saved signature comes back to the field. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignWidgetTest {
    /**
     * A getter, so each use shadows the main looper of the sandbox that is running now.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun drawnSignatureIsSavedIntoTheField() {
        PathConstant.init(RuntimeEnvironment.getApplication())
        // A bare AppCompatActivity hosts the field, so the tap's startActivity is recorded by its
        // shadow instead of launching anything.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val field = FormSignView.Builder(host).setTitle("客户签名").create()
        val signed = mutableListOf<PhotoViewModelData>()
        field.setCallBack(object : SignViewCallBack {
            override fun onPhotoValueChange(photo: PhotoViewModelData) { signed += photo }
        })
        host.setContentView(field)
        field.findViewById<android.view.View>(R.id.image_sign).performClick()

        // nextStartedActivity pops the intent that the tap queued, so the signing screen is built
        // with exactly the extras the field sent.
        val screen = Robolectric.buildActivity(AddSignActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        looper.idle()
        // The drawing view is taken as child 0 of touchLayout, so it must stay the first child for
        // these touches to reach it.
        val canvas = screen.findViewById<LinearLayout>(R.id.touchLayout).getChildAt(0)
        val t = SystemClock.uptimeMillis()
        // All four events share one timestamp; the stroke goes diagonally from (20,20) through
        // (60,60) to (120,120), so the canvas holds a non-empty path before the save.
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 120f).forEach { (action, x) ->
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x, 0))
        }
        // Saving opens a MaterialDialog, and its positive button is taken from the latest dialog,
        // so no other dialog may open in between.
        screen.findViewById<android.view.View>(R.id.saveCanvas).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()

        // Gives the save up to 200 rounds of 25 ms looper time plus 10 ms real sleep; once a photo
        // has arrived, the remaining rounds do nothing.
        repeat(200) {
            if (signed.isEmpty()) { looper.idleFor(Duration.ofMillis(25)); Thread.sleep(10) }
        }
        assertEquals(1, signed.size)
        // A non-empty file at sourcePath shows that the drawing was written to disk, not just that
        // a path was reported.
        assertTrue(File(signed[0].sourcePath).length() > 0)
        // After a successful save, the signing screen finishes itself.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backAfterDrawingAsksToSaveAndKeepsTheScreen() {
        PathConstant.init(RuntimeEnvironment.getApplication())
        val screen = Robolectric.buildActivity(AddSignActivity::class.java).setup().get()
        looper.idle()
        val canvas = screen.findViewById<LinearLayout>(R.id.touchLayout).getChildAt(0)
        val t = SystemClock.uptimeMillis()
        // A shorter stroke is still enough to count as a drawing for the back check.
        listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f).forEach { (action, x) ->
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x, 0))
        }
        // Activity handles back on key-up after a tracked key-down, so both halves of the key
        // press are sent.
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        looper.idle()
        // With a drawing present, back shows a dialog instead of finishing the screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(screen.isFinishing)
        // Dismissing the dialog and finishing the screen here leaves neither one open for a later
        // test.
        ShadowDialog.getLatestDialog().dismiss()
        screen.finish()
    }
}
