/*
 * Declares system-level queries: user, tenant and context maps, a unique id, function-code checks,
 * time and console output; getOssFileUrl alone returns its result through a callback.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

interface SystemOperation {
    fun isFirstLoginOfToday(): Boolean
    fun getUniversalUniqueId(): String
    fun getUser(): Map<*, *>
    fun tenant(): Map<*, *>
    fun context(): Map<*, *>
    fun navinfo(key: String): List<*>
    fun getOssFileUrl(providerKey : String, time: String, fileName:String ,completionHandler: (String)-> Unit)
    fun console(msg: Any)
    fun getFunctionCodes(): List<*>
    fun functionCheck(functions: List<String>): Boolean
    fun getTrueTime(): String
}
