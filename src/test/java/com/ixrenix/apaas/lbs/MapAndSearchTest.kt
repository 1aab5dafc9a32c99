/*
 * Exercises the location searches, the map screen and the map view against a shadowed Geocoder
 * that knows a single address. Before each test, agree() records the user agreement and grants
 * both location permissions. Results come back through listeners or lambdas that may run after the
 * call returns, so idleUntil pumps the main looper until every expected value is set. mapView()
 * digs the SDK MapView out of the wrapper views so its markers can be checked.
 */
package com.ixrenix.apaas.lbs

import android.Manifest
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.maps.MapView
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener
import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.map.QuaroraLocationActivity
import com.ixrenix.apaas.lbs.map.QuaroraMapView
import com.ixrenix.apaas.widget.R
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog

/**
 * Tip, POI and address searches, the map screen and the map view; the AMap stand-ins
 * answer from the device's Geocoder, which here knows one place.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MapAndSearchTest.OnePlaceGeocoder::class])
class MapAndSearchTest {
    /**
     * A reverse lookup returns the square unless the latitude is exactly 0, in which case it
     * throws IOException. A name lookup keeps the square only if its featureName contains the
     * query, so "人民" matches and an unrelated name gives an empty list.
     */
    @Implements(Geocoder::class)
    class OnePlaceGeocoder {
        // latitude 0 stands for a lookup the service cannot answer
        @Implementation fun getFromLocation(lat: Double, lon: Double, max: Int): List<Address> =
            if (lat == 0.0) throw java.io.IOException("service not available") else listOf(square)
        @Implementation fun getFromLocationName(name: String, max: Int): List<Address> = listOf(square).filter { it.featureName.contains(name) }
    }

    companion object {
        /**
         * The one known place; its address line and subLocality are what the tests read back as
         * address and district.
         */
        val square = Address(Locale.CHINA).apply {
            featureName = "人民广场"; adminArea = "上海市"; locality = "上海市"; subLocality = "黄浦区"
            thoroughfare = "人民大道"; subThoroughfare = "200号"; latitude = 31.2304; longitude = 121.4737
            setAddressLine(0, "上海市黄浦区人民大道200号")
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun agree() {
        // Every test starts with the agreement recorded and permissions granted; the
        // QuaroraLBSService tests show a request without a granted permission fails instead.
        QuaroraLBSService.updateUserAgreement(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun idleUntil(done: () -> Boolean) {
        // Up to 100 rounds of idling the main looper, checking, then sleeping 10 ms, so it gives
        // up after roughly a second. It returns quietly on timeout, and the assertions that follow
        // then fail on the null.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
    }

    /**
     * Depth first: this view if it is a MapView, otherwise the first MapView among its descendants
     * in child order, or null if there is none.
     */
    private fun View.mapView(): MapView? =
        this as? MapView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).mapView() } }

    @Test
    fun tipPoiAndAddressSearches() {
        var tips: List<LocationValue>? = null
        // The tip query "人民" is only a prefix of the feature name; it still matches because the
        // shadow uses contains.
        QuaroraLBSService.doTipSearch(app, "人民", object : OnTipSearchListener {
            override fun onResult(result: List<LocationValue>) { tips = result }
            override fun onFailed(message: String) {}
        })
        var pois: List<LocationPoiValue>? = null
        QuaroraLBSService.doPoiSearch(app, "人民广场", "", LocationValue(31.23, 121.47, ""), object : OnPoiSearchListener {
            override fun onResult(result: List<LocationPoiValue>) { pois = result }
            override fun onFailed(message: String) {}
        })
        var place: LocationValue? = null
        // The exact coordinates of the square; the shadow ignores them anyway, since only latitude
        // 0 changes its answer.
        QuaroraLBSService.getGeoInfo(app, 31.2304, 121.4737) { place = it }
        // All three lookups run at once, and the wait ends only when every callback has fired.
        idleUntil { tips != null && pois != null && place != null }
        assertEquals("人民广场", tips!!.single().poiname)
        assertEquals("人民广场", pois!!.single().title)
        assertEquals("上海市黄浦区人民大道200号", place!!.address)
        // The district comes from the address's subLocality, "黄浦区".
        assertEquals("黄浦区", place!!.district)
    }

    @Test
    fun aFailedAddressLookupIsReportedAsAFailure() {
        var place: LocationValue? = null
        // Latitude 0 makes the shadow throw, yet a value still arrives through the callback.
        QuaroraLBSService.getGeoInfo(app, 0.0, 0.0) { place = it }
        idleUntil { place != null }
        assertEquals("errorCode: 1902", place!!.exception)
        // On failure the address fields stay empty strings, not null, as the province shows.
        assertEquals("", place!!.province)
    }

    @Test
    fun mapScreenMarksThePlaceAndOffersNavigation() {
        val value = LocationValue(31.2304, 121.4737, "上海市黄浦区人民大道200号")
        // The screen reads its place from the "locationValue" extra.
        val screen = Robolectric.buildActivity(QuaroraLocationActivity::class.java,
            Intent(app, QuaroraLocationActivity::class.java).putExtra("locationValue", value)).setup().get()
        // Exactly one marker must be on the map, at the longitude that was passed in.
        val marker = screen.findViewById<QuaroraMapView>(R.id.map_view).mapView()!!.map.mapScreenMarkers.single()
        assertEquals(121.4737, marker.position.longitude, 1e-6)
        assertTrue(screen.findViewById<TextView>(R.id.address_middle_position_now).text.contains("人民大道200号"))
        screen.findViewById<View>(R.id.address_path).performClick()
        // The route button opens a chooser dialog with two entries.
        assertEquals(2, (ShadowDialog.getLatestDialog() as MaterialDialog).items!!.size)
    }

    @Test
    fun longPressOnTheMapPicksTheAddressThere() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A 400 by 400 layout puts the touch point 200,200 at the centre of the map.
        val map = QuaroraMapView(host).also { host.setContentView(it, ViewGroup.LayoutParams(400, 400)) }
        shadowOf(Looper.getMainLooper()).idle()
        var picked: LocationValue? = null
        map.setOnMapLongClickListener { _, value -> picked = value }
        val now = SystemClock.uptimeMillis()
        // Only ACTION_DOWN is sent, with no ACTION_UP; advancing the looper by a second lets the
        // long-press timeout pass, so the touch counts as a long press.
        map.mapView()!!.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200f, 200f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil { picked != null }
        assertEquals("上海市黄浦区人民大道200号", picked!!.address)
        // The single marker is moved to the latitude of the picked place.
        assertEquals(picked!!.latitude, map.mapView()!!.map.mapScreenMarkers.single().position.latitude, 1e-9)
    }
}
