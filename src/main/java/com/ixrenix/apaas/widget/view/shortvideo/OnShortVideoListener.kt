package com.ixrenix.apaas.widget.view.shortvideo

import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue

/**
 * A recorded video: onVideoTaken when the recording stops (false keeps it from the preview),
 * onShortVideo when the user confirms it, with where it was taken.
 */
interface OnShortVideoListener {
    fun onShortVideo(videoValue: ShortVideoValue, locationValue: LocationValue)

    fun onVideoTaken(videoValue: ShortVideoValue): Boolean
}
