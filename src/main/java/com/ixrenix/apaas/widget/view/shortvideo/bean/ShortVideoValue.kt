/*
 * Holds one video item shown in the grid. getValue hands the grid this object itself, and
 * Serializable lets the item be passed in serialized form.
 */
package com.ixrenix.apaas.widget.view.shortvideo.bean

import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.widget.view.shortvideo.adapter.ShortVideoGridAdapter
import java.io.Serializable

/**
 * 短视频选择使用数据
 */
class ShortVideoValue: Serializable , ShortVideoGridAdapter.GridItemValue {

    constructor(){}

    /**
     * Copies path, name and date from the video and the location from locationValue, with a null
     * address becoming empty. storage and timeLength keep their empty defaults.
     */
    constructor(videoValue: ShortVideoValue, locationValue: LocationValue){
        localPath = videoValue.localPath
        fileName = videoValue.fileName
        datetime = videoValue.datetime
        latitude = locationValue.latitude.toString()
        longitude = locationValue.longitude.toString()
        address = locationValue.address ?: ""
    }

    //纬度
    var latitude: String = ""
    //经度
    var longitude: String = ""
    //位置信息
    var address: String = ""

    var fileName: String = ""

    var datetime = ""
    var localPath = ""
    var timeLength = ""

    var storage : String = ""


    override fun getValue(): ShortVideoValue {
        return this
    }
}
