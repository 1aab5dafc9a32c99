/*
 * Asks a version server whether a newer app build exists. The address and port start as the
 * constructor defaults and can be replaced with setIPPort before upgradeRequest runs.
 * upgradeRequest joins them into the checkversion URL, posts device and app details as a string
 * map, and blocks until the reply arrives.
 */
package com.ixrenix.apaas.service.appupgrade.ninja

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.utils.DeviceUtil

class SlientUpgradeHttpOperation(private var configIP: String = "http://version.example", private var configPort: String = "8596")  {
    fun setIPPort(ip:String,port:String){
        configIP = ip
        configPort = port
    }

    fun upgradeRequest(): BizNoErrResult {

        val url = "$configIP:$configPort/api/publish/checkversion"

        val req:MutableMap<String, String> = mutableMapOf<String, String>();
        req.put("mobile", DeviceUtil.getDeviceInfo())
        req.put("sysver", DeviceUtil.getSysVersion())
        // getClientVersion is read by index: element 0 is sent as the app name and element 1 as
        // the app version.
        req.put("appname", DeviceUtil.getClientVersion()[0])
        req.put("appver", DeviceUtil.getClientVersion()[1])
        req.put("clienttypecode", "3")

        req.put("uid", DeviceUtil.getDeviceCode())

        val header = BizHttpHeader.makeHeader
        // makeHeader holds a function, and calling it builds the headers. waitForResponse
        // blocks until the reply arrives.
        return BizHttpRequest.sendBizHttpRequest(url,header(),BizHttpMethod.POST,req).waitForResponse().toNoErrResult()

    }
}
