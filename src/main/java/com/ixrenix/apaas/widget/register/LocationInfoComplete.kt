package com.ixrenix.apaas.widget.register

import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.widget.location.Complete

/**
 * End of the fresh fix a watermark waits for: the "locating" dialog closes and the watermark is
 * built with the place, or without one when locating failed.
 */
class LocationInfoComplete(
    private val complete: (LocationValue?) -> Unit,
    private val register: PhotoRegister
) : Complete {
    override fun success(location: LocationValue) {
        register.watermarkDialog?.hide()
        complete(location)
    }

    override fun failure(errorCode: LocErrorDesc, errorMessage: String?) {
        register.watermarkDialog?.hide()
        complete(null)
    }
}
