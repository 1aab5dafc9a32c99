/*
 * Runs QuaroraLBSService location requests against a device position set by deviceAt. Every result
 * and failure goes into a list through one shared listener. waitFor pumps the main looper until
 * the two lists together reach a count or five seconds pass. stop() ends any running request after
 * each test. The success test records the user agreement first; the refusal test grants no
 * permission and expects exactly one permission-denied failure.
 */
package com.ixrenix.apaas.lbs

import android.location.LocationManager
import android.os.Looper
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.ixrenix.apaas.testsupport.deviceAt
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A fix through the AMap and Tencent stand-ins (fed by Android's LocationManager), a continuous run, a refusal. */
@RunWith(RobolectricTestRunner::class)
class QuaroraLBSServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<LocationValue>()
    private val failures = mutableListOf<LocErrorDesc>()
    private val listener = object : OnLocationResultListener {
        override fun onLocationResult(locationBean: LocationValue) { results += locationBean }
        override fun onLbsFailedWithDetail(errLevel: LocErrorDesc, errInfo: String) { failures += errLevel }
    }

    /**
     * A failure counts toward the total too, so an error ends the wait early. A timeout returns
     * quietly, leaving the assertions to fail.
     */
    private fun waitFor(count: Int) {
        val end = System.currentTimeMillis() + 5000
        while (results.size + failures.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @After
    fun stop() = QuaroraLBSService.stop()

    @Test
    fun oneFixFromEachProviderAndAContinuousRun() {
        QuaroraLBSService.updateUserAgreement(app) // as WelcomeActivity does once the user agrees
        deviceAt(31.23, 121.47)
        // The default option must report the AMAP type, as the assertion after it checks.
        QuaroraLBSService.doLocation(app, LbsOption(), listener)
        waitFor(1)
        assertEquals(31.23, results.single().latitude, 1e-6)
        assertEquals(QuaroraLBSType.AMAP, results.single().lbsType)

        results.clear()
        // Selecting TLBS must give the same simulated position, checked here through the
        // longitude.
        QuaroraLBSService.doLocation(app, LbsOption(QuaroraLBSType.TLBS), listener)
        waitFor(1)
        assertEquals(121.47, results.single().longitude, 1e-6)

        results.clear()
        // Consecutive mode with a 1000 ms interval: the first fix has the old position, then
        // moving the device must yield a second result with latitude 31.24.
        QuaroraLBSService.doLocation(app, LbsOption().setConsecutiveMode(true).setLbsInterval(1000), listener)
        waitFor(1)
        deviceAt(31.24, 121.48)
        waitFor(2)
        assertEquals(31.24, results.last().latitude, 1e-6)
        // None of the three requests may have reported a failure.
        assertTrue(failures.isEmpty())
    }

    @Test
    fun refusedPermissionIsReported() {
        QuaroraLBSService.doLocation(app, LbsOption(), listener)
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one failure, and it must be PERMISSSION_DENIED.
        assertEquals(listOf(LocErrorDesc.PERMISSSION_DENIED), failures)
        assertTrue(results.isEmpty())
    }
}
