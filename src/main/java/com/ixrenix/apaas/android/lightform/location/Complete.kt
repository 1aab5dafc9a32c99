/*
 * Result callback for location requests; failure has an empty default, so implementers need only
 * override success.
 */
package com.ixrenix.apaas.android.lightform.location

import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue

interface Complete {
    fun success(location: LocationValue)

    fun failure(errorCode: LocErrorDesc, errorMessage: String?) {

    }
}
