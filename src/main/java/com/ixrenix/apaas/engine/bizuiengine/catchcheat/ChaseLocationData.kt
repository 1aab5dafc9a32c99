/*
 * View models implement this to supply location data; the default returns an empty map.
 */
package com.ixrenix.apaas.engine.bizuiengine.catchcheat

interface ChaseLocationData {
    fun chaseLocationData():Map<String,Any>{return emptyMap()}
}
