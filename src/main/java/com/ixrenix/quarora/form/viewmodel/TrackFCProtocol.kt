package com.ixrenix.quarora.form.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath

/**
 * FlyCode operations on the track map as an array control. The map keeps track points, not row
 * view models, so it has no rows, and its focus is the session and row of the last touched point.
 */
interface TrackFCProtocol : ArrayControlFCProtocol {
    override fun getTotalRowVMs(): MutableList<ArrayContainerRowVM>? = mutableListOf()

    override fun getCurrentRowVMs(): MutableList<ArrayContainerRowVM>? = getTotalRowVMs()

    override fun getFocusFormIndexPath(): FormIndexPath = FormIndexPath(getFocusRowIndexPath())
}
