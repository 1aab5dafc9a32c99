/*
 * Opens AddressPickerActivity with auto-locate on and the emulated device at latitude 31.23, then
 * confirms the place shown in the middle-position row. It does this once directly and once after
 * the activity is recreated. The result is caught through the static
 * AddressPickerActivity.callback, which must be set before the activity is built; only
 * onMiddleOrClearConfirm records values. QuaroraLBSService.stop() ends location updates before the
 * assertion.
 */
package com.ixrenix.apaas.widget.view.address

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.widget.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The address picker locates the device (location stand-in) and hands back the confirmed place. */
@RunWith(RobolectricTestRunner::class)
class AddressPickerTest {
    @Test
    fun locatedPlaceIsConfirmed() {
        // Confirming the located place must also finish the picker.
        assertTrue(confirmLocatedPlace(rotate = false).isFinishing)
    }

    @Test
    fun placeConfirmedAfterRotationReachesTheCaller() {
        // After recreate() the controller returns the new instance; the assertions inside
        // confirmLocatedPlace are the whole check here.
        confirmLocatedPlace(rotate = true)
    }

    private fun confirmLocatedPlace(rotate: Boolean): AddressPickerActivity {
        val app = RuntimeEnvironment.getApplication()
        // The location service is given the user agreement before any location is requested.
        QuaroraLBSService.updateUserAgreement(app)
        com.ixrenix.apaas.testsupport.deviceAt(31.23, 121.47)

        val confirmed = mutableListOf<LocationValue?>()
        AddressPickerActivity.callback = object : AddressPickerCallback {
            override fun onConfirm(value: LocationValue?) {}
            override fun onMiddleOrClearConfirm(value: LocationValue?) { confirmed += value }
        }
        val controller = Robolectric.buildActivity(AddressPickerActivity::class.java,
            Intent(app, AddressPickerActivity::class.java).putExtra("isAutoLocate", true).putExtra("naviTitle", "选择地址")).setup()
        val picker = (if (rotate) controller.recreate() else controller).get()
        val middle = picker.findViewById<TextView>(R.id.address_middle_position_now)
        // While the row is empty, this polls up to 100 times, advancing the looper 50 ms and
        // sleeping 10 ms, so the background fix has time to arrive. A row still empty afterwards
        // is clicked anyway, and single() below then fails.
        repeat(100) { if (middle.text.isNullOrEmpty()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) } }
        middle.performClick()
        QuaroraLBSService.stop()
        // single() also fails if the click delivered no result or more than one.
        assertEquals(31.23, confirmed.single()!!.latitude, 1e-6)
        return picker
    }
}
