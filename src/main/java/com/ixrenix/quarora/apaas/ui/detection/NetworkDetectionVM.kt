/*
 * Runs an ordered list of network checks and publishes each item's progress through LiveData for
 * an observing UI. resetDetectList rebuilds the items from two fixed hosts, plus the last-login
 * enterprise address and any configured backups, and creates one result at status 0 per item.
 * startDetectFake2 walks the items on the main thread, marking each one 1 while it runs and 2 when
 * done. Ping items go to pingDetection and type 1 items to checkNetworkReachable. Each await keeps
 * the checks strictly one after another, and detectStatus moves from 1 to 2 only after the last
 * item finishes.
 */
package com.ixrenix.quarora.apaas.ui.detection

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ixrenix.Constant
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.StringUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class NetworkDetectionVM: ViewModel() {
    // 拨测当前状态
    private val _detectStatus = MutableLiveData<Int>()
    val detectStatus: LiveData<Int> = _detectStatus

    // 检测结果
    private val _liveResultList = MutableLiveData<List<DetectionResult>>()
    val liveResultList: LiveData<List<DetectionResult>> = _liveResultList


    // 检测项
    private val detectionItemList = mutableListOf<DetectionItem>()

    // 检测结果
    internal val detectionItemResultList = mutableListOf<DetectionResult>()

    fun startDetectFake2() {
        _detectStatus.value = 1
        resetDetectList()
        GlobalScope.launch(Dispatchers.Main) {
            // Each index matches detectionItemResultList because resetDetectList has just built
            // one result per item in the same order.
            detectionItemList.forEachIndexed { index, detectionItem ->
                detectionItemResultList[index].status = 1
                renewLiveResult()
                // 0: ping, 1: 接口测试
                when(detectionItem.type) {
                    0 -> {
                        pingDetection(index, detectionItem.host)
                    }
                    1 -> {
                        checkNetworkReachable(index, detectionItem.business)
                    }
                }

                detectionItemResultList[index].status = 2
                renewLiveResult()
            }
            _detectStatus.value = 2
        }
    }

    private suspend fun checkNetworkReachable(index: Int, url: String) {
        // The await suspends this coroutine until the check returns, so the next item does not
        // start early; the callee receives this view model and the index.
        GlobalScope.async { checkNetworkReachableResult(url, this@NetworkDetectionVM, index) }.await()
    }

    private suspend fun pingDetection(index: Int, url: String) {
        // GlobalScope.async without a dispatcher runs on Dispatchers.Default, so the result entry
        // is written off the main thread, and LiveData is refreshed only after the await, back on
        // Main.
        GlobalScope.async {
            var count = 0
            var totalTime = 0.0
            NetDetectUtil.ping(url).forEach {
                Log.d("pingResult", it)
                // For "64 bytes ... time=12.3 ms", splitting on "time=" and then " ms" gives 12.3;
                // a line without "time=" splits to one part, so index 1 throws and the line is
                // skipped.
                val time = it.split("time=")
                try {
                    val averageTime = time[1].split(" ms")[0].toDouble()
                    count++
                    totalTime += averageTime
                } catch (e: Exception) {
                    // 不含延时的行跳过
                }
            }
            // Replies of 10, 12 and 14 ms give 36/3, shown as "12.00 ms"; zero parsed replies set
            // error code "1".
            if (count > 0) {
                Log.d("pingResult", "averageTime is ${totalTime/count} ms")
                detectionItemResultList[index].errorCode = null
                detectionItemResultList[index].result = "平均延时: "+String.format("%.2f", totalTime/count)+" ms"
            } else {
                detectionItemResultList[index].errorCode = "1"
                detectionItemResultList[index].errorDetail = "无法连接目标服务器"
            }
        }.await()
    }

    fun resetDetectList() {
        getDetectItemList()
        detectionItemResultList.clear()
        detectionItemList.forEach {
            val detectResult = DetectionResult()
            detectResult.name = it.name
            detectResult.status = 0
            detectionItemResultList.add(detectResult)
        }
        renewLiveResult()
    }

    @Synchronized
    private fun renewLiveResult() {
        // The same mutable list object is assigned each time, so observers hold a reference that
        // later in-place edits also change; setting value must happen on the main thread.
        _liveResultList.value = detectionItemResultList
    }

    private fun getDetectItemList(){
        detectionItemList.clear()
        val detectItem = DetectionItem("示例云", 0, "mconfig.example", "")
        detectionItemList.add(detectItem)
        val detectBaidu = DetectionItem("外网环境", 0, "www.baidu.com", "")
        detectionItemList.add(detectBaidu)
        val userLoginEntInfo = UserInfoDB.getLastLoginEntInfo()
        if(null != userLoginEntInfo) {
            var originMainUrl = userLoginEntInfo.business
            originMainUrl = reformatOriginAddress(originMainUrl)
            val splitMainUrl = originMainUrl.split(":")
            detectionItemList.add(DetectionItem(userLoginEntInfo.entName, 0, splitMainUrl[0], userLoginEntInfo.business))
            // Each address yields two items: a ping (type 0) on the host and an interface check
            // (type 1) that carries the full address.
            detectionItemList.add(DetectionItem("${userLoginEntInfo.entName}接口测试", 1, splitMainUrl[0], userLoginEntInfo.business))
            val backupDetectConfig = Constant.configMap["backup_ent_detection"]
            if(StringUtil.isNotBlank(backupDetectConfig)) {
                // 配置格式: 名称,地址,名称,地址...
                val backupList = backupDetectConfig!!.split(",")
                // Entries are read in pairs with step 2, so "A,h1,B,h2" gives i=0 for A/h1 and i=2
                // for B/h2.
                for(i in 0 until backupList.size step 2) {
                    var originBusiness = backupList[i + 1]
                    originBusiness = reformatOriginAddress(originBusiness)
                    val splitBusiness = originBusiness.split(":")
                    detectionItemList.add(DetectionItem(backupList[i], 0, splitBusiness[0], backupList[i + 1]))
                    detectionItemList.add(DetectionItem("${backupList[i]}接口测试", 1, splitBusiness[0], backupList[i + 1]))
                }
            }
        }
    }

    private fun reformatOriginAddress(origin:String):String {
        return if(origin.contains("http://")) {
            // Index 1 is the text after the first occurrence of the scheme; an address with no
            // scheme is returned unchanged.
            origin.split("http://")[1]
        } else if(origin.contains("https://")) {
            origin.split("https://")[1]
        } else origin
    }
}
