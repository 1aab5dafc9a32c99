/*
 * Holds one participation condition parsed from a JSON object: a string key, an operator mapped
 * from fixed names with NONE as fallback, and an untyped target value kept as parsed.
 */
package com.ixrenix.apaas.android.visitflow.model

class VisitWorkRuleModel(raw: Map<String, Any>) {
    val key = raw["key"] as? String ?: ""    //COMMENT '字段key',
    val op =
        when (raw["op"] as? String ?: "") {
            "op_rule_in" -> OPType.IN
            "op_rule_codepath" -> OPType.CODEPATH
            "op_rule_injson" -> OPType.INJSON
            else -> OPType.NONE
        }   //COMMENT '操作',
    val value = raw["value"]    //COMMENT '目标值',

    enum class OPType {
        NONE,
        IN,
        CODEPATH,
        INJSON,
    }

}
