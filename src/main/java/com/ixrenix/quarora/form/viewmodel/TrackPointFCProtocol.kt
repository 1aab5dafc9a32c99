package com.ixrenix.quarora.form.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayRowControlFCProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath

/**
 * FlyCode operations on one control of one track point, where the index path's section is the
 * template (session) and its row the point in it. The map has no row view models.
 */
interface TrackPointFCProtocol : ArrayRowControlFCProtocol {
    override fun getTotalRowVMs(): MutableList<ArrayContainerRowVM>? = mutableListOf()

    override fun getCurrentRowVMs(): MutableList<ArrayContainerRowVM>? = getTotalRowVMs()

    override fun getFocusFormIndexPath(): FormIndexPath = FormIndexPath()
}
