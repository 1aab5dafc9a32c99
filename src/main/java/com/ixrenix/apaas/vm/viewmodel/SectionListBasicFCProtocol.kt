/*
 * Lists what section-list FlyCode operations need from a list: its sections, builders for section
 * and row view models, a refresh of the sections' positions and a reload of the view.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.vm.model.SectionRowVM

/**
 * What the section-list FlyCode operations need from the list.
 */
interface SectionListBasicFCProtocol {
    val sectionsVM: MutableList<SectionListRow>

    fun createSectionVM(setter: SetterMixture?, values: List<Map<String, Any?>>, index: Int)

    fun createRowVM(setter: SetterMixture?, data: Map<String, Any?>): SectionRowVM?

    fun refreshSectionsVMPosition()

    fun reloadView()
}
