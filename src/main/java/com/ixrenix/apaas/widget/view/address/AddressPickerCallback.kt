package com.ixrenix.apaas.widget.view.address

import com.ixrenix.apaas.lbs.location.LocationValue

/**
 * Result of the address picker: a confirmed place, the map centre or a cleared address (null),
 * or nothing chosen.
 */
interface AddressPickerCallback {
    fun onConfirm(value: LocationValue?)

    fun onMiddleOrClearConfirm(value: LocationValue?)

    fun onCancel() {}
}
