package com.ixrenix.apaas.lbs.location

/** A point of interest found by a search: its name and its place. */
class LocationPoiValue {
    var title: String = ""
    var point: LocationValue? = null
}
