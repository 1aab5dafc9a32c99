/*
 * Holds one short video record as strings and converts it between a JsonObject, the
 * ShortVideoValue used by the grid, and a flat string map. Two date fields, datetime and dateTime,
 * are kept side by side. Both outgoing conversions read datetime first and fall back to dateTime
 * when it is blank.
 */
package com.ixrenix.apaas.widget.view.shortvideo.bean

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.ixrenix.apaas.base.component.util.JsonUtil
import java.util.HashMap

/**
 * 短视频实体类
 */
class ShortVideoVMData {
    constructor()
    /**
     * Keys missing from the JSON become empty strings. Address is not read here, so it stays
     * empty.
     */
    constructor(jsonObject: JsonObject) {
        source = JsonUtil.getJsonStr(jsonObject, "source") ?: ""
        datetime = JsonUtil.getJsonStr(jsonObject, "datetime") ?: ""
        dateTime = JsonUtil.getJsonStr(jsonObject, "dateTime") ?: ""
        latitude = JsonUtil.getJsonStr(jsonObject, "latitude") ?: ""
        longitude = JsonUtil.getJsonStr(jsonObject, "longitude") ?: ""
        storage = JsonUtil.getJsonStr(jsonObject, "storage") ?:""

    }

    /**
     * fileName maps to source. dateTime stays empty, because the value has only one date field.
     */
    constructor(videoValue: ShortVideoValue){
        source = videoValue.fileName
        datetime = videoValue.datetime
        latitude = videoValue.latitude
        longitude = videoValue.longitude
        address = videoValue.address
        storage = videoValue.storage
    }

    @Expose
    var source: String = ""

    @Expose
    var datetime:String = ""

    @Expose
    var dateTime:String = ""

    @Expose
    var latitude: String = ""

    @Expose
    var longitude: String = ""

    @Expose
    var address: String = ""

    /**
     * Defaults to the literal "storage", while ShortVideoValue's storage starts empty.
     */
    @Expose
    var storage : String = "storage"

    fun toVideoValue(): ShortVideoValue {
        val videoValue = ShortVideoValue()
        videoValue.fileName = this.source
        videoValue.datetime = if (this.datetime.isNullOrBlank()) this.dateTime else this.datetime
        videoValue.latitude = this.latitude
        videoValue.longitude = this.longitude
        videoValue.address = this.address
        videoValue.storage = this.storage
        return videoValue
    }

    /**
     * Only source, the chosen date and storage go into the map; latitude, longitude and address
     * are left out.
     */
    fun toMap(): Map<String, String> {
        val map = HashMap<String, String>()
        map["source"] = this.source
        map["datetime"] = if (this.datetime.isNullOrBlank()) this.dateTime else this.datetime
        map["storage"] = this.storage
        return map
    }
}
