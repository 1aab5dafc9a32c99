/*
 * Supplies three identifiers: an install id, a device id and a fresh random id on each call. The
 * install id is created once and kept under "installId" in the "flylog" preference file. The
 * device id is derived from DeviceInfo values. The first two are cached in memory after the first
 * read, and a lock guards that first computation so concurrent first callers get one shared value.
 */
package com.ixrenix.apaas.flylog.utils

import java.util.UUID

internal object IdMaker {
    private var _installId = ""
    /**
     * 一次app安装一个id
     */
    val installId : String
        get() {
            // The fast path skips the lock once the id is cached. The check is repeated inside the
            // lock because another caller may have filled the id while this one was waiting.
            if(_installId.isEmpty()){
                synchronized(this){
                    if(_installId.isNotEmpty()){
                        return _installId
                    }
                    // A stored id takes priority, so the value stays the same across process
                    // restarts. Only when no id is stored is a new one generated and saved.
                    var id = SPHelper.getString("flylog","installId","")
                    if(id.isEmpty()){
                        id = UUID.randomUUID().toString().md5()
                        SPHelper.putString("flylog","installId",id)
                    }
                    _installId = id
                }
            }
            return _installId
        }

    /**
     * Returns a new value, the md5() of a random UUID string, on every call and stores nothing.
     */
    fun randomOne():String{
        return UUID.randomUUID().toString().md5()
    }

    private var _terminalId = ""

    /**
     * 一台设备一个id，但是如果手机经系统升级或者刷机，id会发生变化
     */
    val terminalId : String
        get() {
            if(_terminalId.isEmpty()){
                synchronized(this){
                    if(_terminalId.isNotEmpty()){
                        return _terminalId
                    }
                    // This id is not persisted. It is recomputed in each process from seven
                    // DeviceInfo values, one per line after trimIndent, so it changes whenever any
                    // of those values changes.
                    _terminalId = """
                        ${DeviceInfo.system}
                        ${DeviceInfo.systemVer}
                        ${DeviceInfo.manufacturer}
                        ${DeviceInfo.deviceVer}
                        ${DeviceInfo.deviceCode}
                        ${DeviceInfo.getRom()}
                        ${DeviceInfo.getRomVer()}
                    """.trimIndent().md5()
                }
            }
            return _terminalId
        }

}
