package com.ixrenix.apaas.widget.view.address

import com.ixrenix.apaas.lbs.location.LocationValue

/**
 * Events of an address field: a tap (to open the picker), a new place, typed detail text.
 */
interface FormAddressCallback {
    fun onClick(formAddress: FormAddress)

    fun onAddressUpdate(locationValue: LocationValue)

    fun onEditTextChanged(address: String)
}
