/*
 * Stores approval modules by the id each one reports; the flow delegates try them in the order
 * getRegisterModules returns.
 */
package com.ixrenix.apaas.engine.approvalservice

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * 审批引擎注册器
 */
object ApprovalRegisterMap {

    private val moduleMap = ConcurrentHashMap<String,EngineApprovalModule>()

    /**
     * Instantiates the class through its no-argument constructor, even a non-public one; a module
     * with an existing id replaces the old one, and any failure is only printed.
     */
    fun register(clzName:String) {
        try {
            val clz = Class.forName(clzName)
            val m = clz.getDeclaredConstructor()
            m.isAccessible = true
            val model = m.newInstance() as EngineApprovalModule
            val key = model.getId()
            moduleMap[key] = model
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    fun getSelectedModule(id:String):EngineApprovalModule? {
        return this.moduleMap[id]
    }

    fun getModuleMap(): Map<String, EngineApprovalModule> {
        return this.moduleMap
    }

    /**
     * Returns a snapshot list whose order follows the ConcurrentHashMap, not the order of
     * registration.
     */
    fun getRegisterModules():List<EngineApprovalModule> {
        val e = moduleMap.elements()
        return Collections.list(e)
    }

    fun remove(id:String) {
        this.moduleMap.remove(id)
    }

    fun removeAll() {
        this.moduleMap.clear()
    }

}
