/*
 * Reads a cached-data request: a container control code plus one condition. The condition holds a
 * name, a control code, a comparison and a two-level array of property beans, built in its init
 * block.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class CacheDataRequestBean(param: JsonObject) : ActionBean(param) {

    val containerCtrlCode: String = getAsString(param, "containerctrlcode")
    val conditions = ConditionBean(getAsObject(param, "conditions"))

    class ConditionBean(param: JsonObject): BaseBean(param) {
        val name: String = getAsString(param, "name")
        val ctrlCode: String = getAsString(param, "ctrlcode")
        val comparison: String = getAsString(param, "comparison")
        // The outer array holds groups and the inner arrays hold their properties, so
        // [[{a},{b}],[{c}]] gives two groups of sizes 2 and 1.
        val properties: Array<Array<ConditionPropertyBean>>

        init {
            val target = mutableListOf<Array<ConditionPropertyBean>>()
            val list = getAsArray(param, "properties")
            for (element in list) {
                // Each entry must be a JSON array of JSON objects, or Gson throws
                // IllegalStateException and the whole bean fails.
                val treeGroup = element.asJsonArray
                val group = mutableListOf<ConditionPropertyBean>()
                for (tree in treeGroup) {
                    val formula = tree.asJsonObject
                    group.add(ConditionPropertyBean(formula))
                }
                target.add(group.toTypedArray())
            }
            properties = target.toTypedArray()
        }

        class ConditionPropertyBean(param: JsonObject): DataPropertyBean(param) {
            /**
             * This per-property comparison is separate from the condition's own comparison.
             */
            val comparison: String = getAsString(param, "comparison")
        }
    }
}
