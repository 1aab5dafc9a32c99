package com.ixrenix.apaas.lbs.location

import com.ixrenix.apaas.lbs.QuaroraLBSType

/**
 * A place: its coordinates and address, and, for a location fix, where the fix came from and how
 * good it is. Text fields are "" when unknown.
 */
class LocationValue(var latitude: Double, var longitude: Double, var address: String) {
    /** A place of a search result: its address and its name. */
    constructor(address: String, title: String, latitude: Double, longitude: Double) : this(latitude, longitude, address) {
        this.title = title
        this.poiname = title
    }

    var title: String = ""
    var poiname: String = ""
    var country: String = ""
    var province: String = ""
    var city: String = ""
    var cityCode: String = ""
    var district: String = ""
    var street: String = ""
    var number: String = ""
    var detailaddr: String = ""
    var lbsType: QuaroraLBSType? = null
    var locType: Int = 0
    var timestamp: String = ""
    var altitude: Double = 0.0
    var speed: Float = 0f
    var accuracy: Double = 0.0
    var bearing: Double = 0.0
    /** Why there is no fix, when there is none. */
    var exception: String = ""
    /** The SDK's own record of the fix, for the location log. */
    var properties: Map<String, Any> = emptyMap()
}
