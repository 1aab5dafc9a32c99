package com.ixrenix.apaas.widget.view.address

import android.os.Bundle
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.lbs.location.LocationValue

/**
 * A check-in location field: shows the located place or the failure, and follows its screen's
 * lifecycle for the map it holds.
 */
interface NuLocViewBehavior : FormViewBehavior<LocationValue> {
    fun onSuccess(locationValue: LocationValue?)

    fun onFailed(reason: String?)

    fun onNormal()

    fun onResume()

    fun onPause()

    fun onLowMemory()

    fun onStart()

    fun onSaveState(outState: Bundle?)

    fun release()

    fun setBackgroundColor(backgroundColor: Int)
}
