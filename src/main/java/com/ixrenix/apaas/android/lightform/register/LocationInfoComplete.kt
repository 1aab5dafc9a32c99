package com.ixrenix.apaas.android.lightform.register

import com.ixrenix.apaas.android.lightform.location.Complete
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue

/**
 * End of the fresh fix a watermark waits for: finished runs first (the "locating" dialog closes),
 * then complete gets the place, or null when locating failed.
 */
class LocationInfoComplete(
    private val complete: (LocationValue?) -> Unit,
    private val finished: () -> Unit
) : Complete {
    override fun success(location: LocationValue) {
        finished()
        complete(location)
    }

    override fun failure(errorCode: LocErrorDesc, errorMessage: String?) {
        finished()
        complete(null)
    }
}
