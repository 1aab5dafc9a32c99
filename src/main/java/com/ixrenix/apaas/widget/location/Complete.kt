/*
 * Callback for a location request: success receives the location, and failure does nothing unless
 * it is overridden.
 */
package com.ixrenix.apaas.widget.location

import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue

interface Complete {
    fun success(location: LocationValue)

    fun failure(errorCode: LocErrorDesc, errorMessage: String? = null) {}
}
