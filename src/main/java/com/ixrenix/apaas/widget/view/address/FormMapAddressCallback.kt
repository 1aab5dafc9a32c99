/*
 * Hears a map address field's place change; the place may be null.
 */
package com.ixrenix.apaas.widget.view.address

import com.ixrenix.apaas.lbs.location.LocationValue

interface FormMapAddressCallback {
    fun onAddressChange(locationValue: LocationValue?)
}
