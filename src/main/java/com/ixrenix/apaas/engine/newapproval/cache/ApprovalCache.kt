package com.ixrenix.apaas.engine.newapproval.cache

import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler

/**
 * Hands the next step's candidates from an approval screen to the person or detail-support screen
 * it starts, and the picked member back.
 */
object ApprovalCache {
    var personDescri: PersonDescri? = null
    var selectedType: NewPersonHandler? = null
    var selectedMember: String? = null

    fun clear() {
        personDescri = null
        selectedType = null
        selectedMember = null
    }
}
