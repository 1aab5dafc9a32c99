/*
 * Sends a chase probe carrying the business data fetched for a submit step. Both submit overloads
 * read the getter name from the submit bean, look it up in the fetched bizData, and stop quietly
 * unless the value is a map. The first builds a new probe from the page code, title and any
 * view-model location; the second fills a probe the caller supplies. Sending is asynchronous, and
 * any exception is logged, not thrown.
 */
package com.ixrenix.apaas.engine.bizuiengine.catchcheat

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog

object DIStoreChase {

    /**
     * 提交数据
     *
     */
    fun submit(traceId: String, spanId: String, formPage: FormPage2, dataSubmitBean: JsonObject, fetchedValue: FetchedValue){
        try {
            val name = getName(dataSubmitBean)
            val bizData = fetchedValue.bizData[name] ?: return
            if(bizData !is Map<*,*>){
                return
            }
            // The location comes from the first view model implementing ChaseLocationData; if none
            // does, location stays null and the probe leaves that key out.
            val location = formPage.dataVMSet.readVM(){
                        it.firstOrNull {  vm->
                            vm is ChaseLocationData
                        }?.let{
                            (it as ChaseLocationData).chaseLocationData()
                        }
                    }
            val probe = DIStoreChaseProbe(traceId, spanId, formPage.pageBean.code, formPage.pageBean.title).also {
                it.bizData = bizData
                it.location = location
            }
            FlyEye.sendProbeAsync {
                probe
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }

    }

    /**
     * Reuses a probe the caller built, so only bizData is set here and its other fields stay as
     * given; pageBean is not read.
     */
    fun submit(diStoreChaseProbe: DIStoreChaseProbe, pageBean: PageBean, dataSubmitBean: JsonObject, fetchedValue: FetchedValue){
        try {
            val name = getName(dataSubmitBean)
            val bizData = fetchedValue.bizData[name] ?: return
            if(bizData !is Map<*,*>){
                return
            }
            diStoreChaseProbe.bizData = bizData
            FlyEye.sendProbeAsync {
                diStoreChaseProbe
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }

    }

    private fun getName(dataSubmitBean: JsonObject):String {
        return try {
            // Only the first getter entry is used; a missing or empty array or a missing name
            // throws, and the catch returns an empty string.
            dataSubmitBean.getAsJsonArray("getter").first().asJsonObject["name"].asString
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

}
