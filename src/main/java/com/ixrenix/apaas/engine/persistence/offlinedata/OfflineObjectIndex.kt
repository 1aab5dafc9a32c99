/*
 * Immutable key for one offline object: its code, model name and server timestamp.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

data class OfflineObjectIndex(val objectCode: String, val offlineModelName: String, val serverTimestamp: String)
