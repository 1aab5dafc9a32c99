/*
 * Decides whether a visit step applies to a store: every rule must find its key in the store map
 * and pass its operator, so a step with no rules always applies.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.android.visitflow.model.VisitWorkRuleModel

internal object VisitWorkRule {

    /**
     * Only IN can pass. Its list passes when empty, or when a String entry is "all" or equals the
     * store value. Value "A" with ["B","all"] passes.
     */
    fun caleRule(storeInfo: Map<String, String>, rules: Array<VisitWorkRuleModel>): Boolean {
        return rules.all {
            // This return exits caleRule itself, so one missing key fails all rules.
            val value = storeInfo[it.key] ?: return false
            when (it.op) {
                VisitWorkRuleModel.OPType.NONE,
                VisitWorkRuleModel.OPType.CODEPATH,
                VisitWorkRuleModel.OPType.INJSON -> {
                    false
                }
                VisitWorkRuleModel.OPType.IN -> {
                    val values = it.value as? List<Any> ?: return false
                    if (values.size == 0) {
                        return@all true
                    }

                    values.filter { v ->
                        when (v) {
                            is String -> {

                                v == "all" || v == value
                            }
                            else -> {
                                false
                            }
                        }
                    }.isNotEmpty()
                }
            }
        }
    }
}
