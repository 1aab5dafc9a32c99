package com.ixrenix.apaas.vm.model

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM

/**
 * A header or row of a section list, with its place in the list.
 */
class SectionRowVM(containerVM: FormViewModel) : ArrayContainerRowVM(containerVM) {
    var sectionPosition: Int = 0
    var rowPosition: Int? = null
}
