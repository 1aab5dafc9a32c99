package com.ixrenix.apaas.testsupport

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's GPS fix at [lat], [lon]: location on and its permissions granted, as a user allows them. */
fun deviceAt(lat: Double, lon: Double) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    lm.setLocationEnabled(true)
    lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; accuracy = 8f; time = System.currentTimeMillis()
    })
}
