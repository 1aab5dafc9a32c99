/*
 * Packs a visit work step into the nested map used as submit parameters: step identifiers plus
 * each setting as a key/value pair, all under the single VisitWorkConst.visitWorkParams key.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel

object StepSubmitParam {
    fun paramFrom(vws: VisitWorkStepModel): Map<String, Map<String, Any>> {
        val settingList = vws.settings.map {
            mapOf("key" to it.key.value, "value" to it.value)
        }
        val value = mapOf(
            "workid" to vws.workID,
            "stepid" to vws.stepID,
            "stepname" to vws.stepName,
            "casecode" to vws.caseCode,
            "settings" to settingList
        )

        return mapOf(VisitWorkConst.visitWorkParams to value)
    }
}
