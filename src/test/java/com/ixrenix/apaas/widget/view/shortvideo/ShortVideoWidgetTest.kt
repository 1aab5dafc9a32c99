/*
 * Runs the short-video field end to end. A field capped at three clips opens ShortVideoActivity
 * from its add cell. The record button is pressed to start and pressed again after two seconds to
 * stop. The player intent the recorder starts then builds ShortVideoPlayActivity, whose confirm
 * button delivers the clip to the field's callback. Clicks through the field first idle 1.1
 * seconds because of the app-wide one-second click lockout. Its static timer is cleared at the
 * start of the test and left to expire in the After hook.
 */
package com.ixrenix.apaas.widget.view.shortvideo

import android.Manifest
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoVMData
import com.ixrenix.apaas.widget.view.shortvideo.view.FormShortVideoView
import com.ixrenix.apaas.widget.view.shortvideo.view.ShortVideoActivity
import com.ixrenix.apaas.widget.view.shortvideo.view.ShortVideoGridView
import com.ixrenix.apaas.widget.view.shortvideo.view.ShortVideoPlayActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The short-video field records a clip (CameraX stand-in), confirms it on the player screen and lists it. */
@RunWith(RobolectricTestRunner::class)
class ShortVideoWidgetTest {
    /**
     * A getter, so each use takes the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** Lets the one-second click lockout end, so that it does not outlive this test's looper and block the next test's clicks. */
    @After
    fun endClickLockout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    private fun click(view: View) {
        looper.idleFor(Duration.ofMillis(1100)) // the app-wide one-second click lockout
        view.performClick()
    }

    private fun waitFor(done: () -> Boolean) {
        // Runs up to 100 rounds of 50 ms looper time plus 10 ms sleep while done is false. Rounds
        // after done holds do nothing, and on timeout it returns silently.
        repeat(100) { if (!done()) { looper.idleFor(Duration.ofMillis(50)); Thread.sleep(10) } }
    }

    @Test
    fun recordedClipIsConfirmedIntoTheField() {
        // Clears the static lockout timer, which another test's looper may have left running.
        OnSafeClickListener::class.java.getDeclaredField("timer").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        PathConstant.init(app)
        QuaroraLBSService.updateUserAgreement(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Places the emulated device at a fixed latitude and longitude; the location service given
        // the agreement above is stopped before the assertions.
        com.ixrenix.apaas.testsupport.deviceAt(31.23, 121.47)

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val field = FormShortVideoView(host, "normal")
        field.setMaxNumber(3)
        val videos = mutableListOf<List<ShortVideoVMData>>()
        field.setCallBack(object : ShortVideoViewCallBack {
            override fun callBack(data: List<ShortVideoVMData>) { videos += data }
        })
        host.setContentView(field)
        looper.idle()
        val grid = field.findViewById<ShortVideoGridView>(R.id.short_video_grid_view)
        // The grid's last child is the add cell.
        click(grid.getChildAt(grid.childCount - 1))

        val recorder = Robolectric.buildActivity(ShortVideoActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        looper.idle()
        val record = recorder.findViewById<View>(R.id.video_btn)
        // Start and stop are pressed without the lockout wait; the two seconds of looper time
        // between them exceed the one-second lockout.
        record.performClick()
        looper.idleFor(Duration.ofSeconds(2))
        record.performClick()
        var played: android.content.Intent? = null
        // peekNextStartedActivity leaves the intent queued, and also() captures it; polling stops
        // once the recorder has started the player.
        waitFor { shadowOf(recorder).peekNextStartedActivity().also { played = it } != null }

        val player = Robolectric.buildActivity(ShortVideoPlayActivity::class.java, played).setup().get()
        click(player.findViewById(R.id.confirm_btn_player))
        waitFor { videos.isNotEmpty() }
        QuaroraLBSService.stop()
        assertEquals(1, videos.last().size)
        // The delivered clip is expected to be an MP4 file.
        assertTrue(videos.last()[0].source.endsWith(".mp4"))
        assertTrue(player.isFinishing)
    }
}
