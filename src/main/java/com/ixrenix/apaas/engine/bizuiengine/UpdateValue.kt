/*
 * Wraps an untyped data payload, which may be a map, a list or an array, and offers typed views of
 * it: a copied map, a list of maps, single values by name, and a paging model read from the map
 * itself.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.ixrenix.apaas.base.component.viewmodel.PagingModel

class UpdateValue{

    private var data:Any? = null
    // 未指定时从数据中的分页信息懒加载
    var pagingModel:PagingModel? = null
        get() {
            // When no model was given and the data holds none, null is not cached, so each read
            // repeats the lookup.
            if (field == null) field = fetchPagModel()
            return field
        }
        private set

    constructor(){

    }
    constructor(data:Any?){
        this.data = data
    }

    constructor(data:Any? , pagingModel:PagingModel?){
        this.data = data
        this.pagingModel = pagingModel
    }

    fun convertToMap():Map<String,Any?>? {
        val dataMap = this.data as? Map<String,Any?>
        val newMap = dataMap?.let { HashMap<String,Any?>(it) }
        dataMap?.forEach {
            val value = it.value
            if (value == null) return@forEach
            // In the copy, array values are replaced by lists. A payload that is not a map gives
            // null.
            newMap!!.put(it.key , if(value::class.java.isArray) (value as Array<Any?>).map { v -> v } else value)
        }
        return newMap
    }

    fun <T> fetchMetaValue(metaName:String):T?{
        return convertToMap()?.get(metaName) as? T
    }


    fun convertToList():List<Map<String,Any?>>?{
        // Accepts a List or an Array. Elements that are not maps become empty maps, and any other
        // payload gives null.
        val list: List<*> = this.data as? List<*> ?: return (this.data as? Array<*>)?.map { (it as? Map<String,Any?>) ?: mapOf<String,Any?>() }
        return list.map { (it as? Map<String,Any?>) ?: mapOf<String,Any?>() }
    }

    /**
     * 数据是否真的list,而不是map
     */
    fun dataIsList():Boolean{
        val data = this.data
        if (data == null) return false
        return data is List<*>  || data is Array<*>
    }

    fun dataIsMap():Boolean{
        return this.data is Map<*,*>
    }

    private fun fetchPagModel():PagingModel?{
        val dataMap: Map<String,Any>? = this.data as? Map<String,Any> ?: return null
        val pagingModel = dataMap!![PagingModel.name] as? Map<String,Any> ?:return null
        return PagingModel(pagingModel)
    }

}
