/*
 * Gives every OnTrackListener callback an empty body, so a subclass overrides only the track-query
 * answers it needs. Every response arrives as nullable.
 */
package com.ixrenix.apaas.app.enceladus.service.location.falcon

import com.amap.api.track.query.model.AddTerminalResponse
import com.amap.api.track.query.model.AddTrackResponse
import com.amap.api.track.query.model.HistoryTrackResponse
import com.amap.api.track.query.model.OnTrackListener
import com.amap.api.track.query.model.QueryTerminalResponse
import com.amap.api.track.query.model.QueryTrackResponse

/**
 * Track-query listener whose callbacks do nothing; callers override the ones they wait for.
 */
open class SimpleOnTrackListener : OnTrackListener {
    override fun onQueryTerminalCallback(response: QueryTerminalResponse?) {}

    override fun onCreateTerminalCallback(response: AddTerminalResponse?) {}

    override fun onAddTrackCallback(response: AddTrackResponse?) {}

    override fun onQueryTrackCallback(response: QueryTrackResponse?) {}

    override fun onHistoryTrackCallback(response: HistoryTrackResponse?) {}
}
