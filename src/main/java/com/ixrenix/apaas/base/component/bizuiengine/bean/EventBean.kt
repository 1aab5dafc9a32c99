/*
 * Holds one configured event: its condition, key, name, texts and retry flag, plus action beans
 * built from the "actions" array, where each entry's "type" picks a registered class that is
 * created by reflection.
 */
package com.ixrenix.apaas.base.component.bizuiengine.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * 配置的事件消息对象
 */
class EventBean(params: JsonObject) : BaseBean(params) {
    val condition: String = this.getAsString(params, "condition")
    val key: String = this.getAsString(params, "key")
    val name: String = this.getAsString(params, "name")
    val desc: String = this.getAsString(params, "desc")
    val notice: String = this.getAsString(params, "notice")
    val successHint: String = this.getAsString(params, "successhint")
    val netRetry: String = this.getAsString(params, "netretry")
    /**
     * Declared above the init block so the list exists when init fills it; actions returns a new
     * array copy on each read.
     */
    private var _actions: MutableList<ActionBean> = ArrayList()

    val actions: Array<ActionBean>
        get() = _actions.toTypedArray()

    init {
        this.getAsArray(params, "actions").forEach {
            val type: String = this.getAsString(it.asJsonObject, "type")
            val classStr = ActionRegister.getBeanClass(type)
            // Entries with no registered class are skipped, so actions may be shorter than the
            // JSON array.
            if (!classStr.isNullOrEmpty()) {
                // action bean classes are registered by type and built from their JSON object
                val cls = Class.forName(classStr)
                // The first constructor must accept the entry's JSON element, and the result must
                // be an ActionBean or the cast fails.
                val construct = cls.constructors.first()
                val bean = construct.newInstance(it)
                _actions.add(bean as ActionBean)
            }
        }
    }
}
