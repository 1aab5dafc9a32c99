/*
 * Extension functions on OfflineDataManager that copy offline data tables from the server into
 * local SQLite. A full load first refreshes the local table index from the server, then reads that
 * index and requests each table in turn, reporting progress. On Android 6.0 and below, packages
 * that carry a script are held back until all others are stored. The by-name and interval
 * refreshes read objectcode and servertimestamp from offlineobjectlist and request each matching
 * table. All network and storage work is delegated to OfflineDataOperator or
 * OfflineDataOperatorA6, and exceptions propagate to the caller.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import android.os.Build
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeThreadLocalSpan
import com.ixrenix.apaas.servicese.flyeye.extension.popThreadLocal
import com.ixrenix.apaas.servicese.flyeye.extension.pushThreadLocal
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.sqlite.IN
import com.ixrenix.apaas.utils.sqlite.SQLiteValue

/**
 * 初始化所有离线数据对象
 */
internal fun OfflineDataManager.initOfflineData(updateProgress: (Int, Int) -> Unit) {
    // The span may be null; it is pushed to the thread-local stack here and always popped and
    // ended in finally, whether the load succeeds or throws.
    val span = FlyEye.makeThreadLocalSpan("initOfflineData")?.pushThreadLocal()
    try {
        // 两套逻辑，一套兼容 Android 6.0
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // VERSION_CODES.M is API 23, so API 23 and lower take the deferred-script path.
            initOfflineDataA6(updateProgress)
        } else {
            // 接口返回全部数据表，取servertimestamp、objectcode，如果没有属性服务器时间戳，赋值为0
            // 如果servertimestamp 和 本地 lasttimestamp 一致，跳过，不请求服务；如果因为时间戳被清除，则不一致，会重新下载离线数据表
            this.updateOfflineDataListIndex()
            // 取出本地离线数据表的列表后，循环请求接口去服务取对应的表数据
            val indexes = this.selectOfflineDataListIndex()
            // The same count is the progress denominator and the span's total attribute.
            val count = indexes.count()
            // Sps
            span?.setAttribute("total", count)
            // Progress is reported before and after each table: with 3 tables the calls are
            // (0,3),(1,3),(1,3),(2,3),(2,3),(3,3), so reaching (count,count) means every table was
            // processed; with no tables the callback is never called.
            indexes.forEachIndexed { index, offlineObjectIndex ->
                // 准备请求改数据表，更新进度
                updateProgress(index, count)

                // 设置要请求的离线数据表标识
                val params = mutableMapOf<String, String>()
                // Only this path also sends objectname, and it passes the stored timestamp without
                // replacing an empty value with "0".
                params["lasttimestamp"] = offlineObjectIndex.serverTimestamp
                params["objectcode"] = offlineObjectIndex.objectCode
                params["objectname"] = offlineObjectIndex.offlineModelName

                // 请求并更新离数据表数据
                this.updateOfflineData(params)

                // 准备请求下张表，更新进度，用于可以直接以进度来作为业务逻辑判断
                updateProgress(index + 1, count)
            }
        }
    } catch (exception: Exception) {
        // Sps
        span?.recordException(exception)?.setErrorStatus()

        // Rethrown after being recorded on the span, so the caller still sees the failure.
        throw exception
    } finally {
        // Sps
        span?.popThreadLocal()?.end()
    }
}

// 手动刷新离线数据
internal fun OfflineDataManager.mauallyUpdateOfflineData(updateProgress: (Int, Int) -> Unit) {
    // 实现方式与 initOfflineData 相同
    this.initOfflineData(updateProgress)
}

/**
 * 刷新指定的离线数据表
 */
internal fun OfflineDataManager.updateOfflineDataByNames(objectNames: Array<String>) {
    try {
        // SQL查询本地离线数据表的最新 servertimestamp 信息,
        val selectSql = "offlineobjectlist"
        // Matches on model names, so a name with no row in offlineobjectlist produces no request.
        val sqlConditions = IN("offlinemodelname", objectNames)
        val selectResult = this.sqLiteMaster.select(
            selectSql,
            arrayOf("objectcode", "servertimestamp"),
            sqlConditions
        )

        // 遍历结果,刷新离线数据
        val count = selectResult.count()
        // A half-open range, so zero matching rows means no requests.
        for (index in 0..<count) {
            val tempRow = selectResult[index]

            // 设置要请求的离线数据表标识
            val params = mutableMapOf<String, String>()
            // An empty stored timestamp is sent as "0".
            var lastTimestamp = SQLiteValue.toString(tempRow["servertimestamp"])
            // 如果为空,赋值为 0 标识,已初始值进行请求服务端数据
            if (lastTimestamp.isEmpty()) {
               lastTimestamp = "0"
            }
            params["lasttimestamp"] = lastTimestamp
            params["objectcode"] = SQLiteValue.toString(tempRow["objectcode"])

            // 请求并更新离数据表数据
            this.updateOfflineData(params)
        }
    } catch (exception: Exception) {
        throw exception
    }
}

// 检查是否有需要定时刷新的数据表
internal fun OfflineDataManager.checkOfflineDataNeedIntevalUpdates(): Boolean {
    try {
        // 查询包含间隔大于0(分钟)的数据表数量
        val row = this.sqLiteMaster.select("select count() as count from offlineobjectlist where cast(interval as integer ) > 0")
        // interval is cast to integer in SQL, and the single aggregate row holds the number of
        // tables with a positive interval.
        val count = SQLiteValue.toInt(row[0]["count"])

        return count > 0
    } catch(exception: Exception) {
        throw exception
    }
}

// 刷新符合间隔要求( 包含间隔大于0(分钟) 且 当前时间 - servertimestamp 不小于间隔)的数据表数据
internal fun OfflineDataManager.updateOfflineDataByInterval() {
    try {
        // 查询本地离线数据表间隔大于0的数据表信息
        val selectSql = "select objectcode, servertimestamp, interval from offlineobjectlist where cast(interval as integer ) > 0"
        val selectResult = this.sqLiteMaster.select(selectSql)

        // 获取真实时间
        val nowTime = TrueTimeService.getTrueTime().toLongOrNull() ?: 0L
        // 未读取到时间，不做更新
        if (nowTime <= 0) return

        // 使用临时列表，先收集需要刷新的数据表
        val tempList = mutableListOf<Map<String, String>>()
        // Requests are collected first and sent only after the whole result has been scanned; map
        // is used only for its side effects.
        selectResult.map {
            val interval = SQLiteValue.toInt(it["interval"])
            // Rows whose interval is not positive are skipped here as well.
            if (interval <= 0) return@map
            // nowTime and servertimestamp are compared as millisecond values.
            val timeDifference = nowTime - SQLiteValue.toLong(it["servertimestamp"])
            // Example: interval 30 gives 30*60*1000 = 1,800,000 ms, so a table last stamped
            // 2,000,000 ms ago is refreshed. The toLong() keeps the multiplication in Long.
            if (timeDifference >= interval.toLong() * 60 * 1000) { // 重要，时间为分钟转换为毫秒
                val params = mutableMapOf<String, String>()
                var lastTimestamp = SQLiteValue.toString(it["servertimestamp"])
                // 如果为空,赋值为 0 标识,已初始值进行请求服务端数据
                if (lastTimestamp.isEmpty()) {
                    lastTimestamp = "0"
                }
                params["lasttimestamp"] = lastTimestamp
                params["objectcode"] = SQLiteValue.toString(it["objectcode"])
                tempList.add(params)
            }
        }

        // 遍历结果,刷新离线数据
        tempList.forEach { params ->
            // 请求并更新离数据表数据
            this.updateOfflineData(params)
        }
    } catch (exception: Exception) {
        throw exception
    }
}

/**
 * 获取本地的离线数据表信息
 */
private fun OfflineDataManager.selectOfflineDataListIndex(): List<OfflineObjectIndex> = OfflineDataOperator.selectOfflineDataListIndex(this.sqLiteMaster)

/**
 * 从服务请求刷新离线数据表列表,并对本地进行处理
 */
private fun OfflineDataManager.updateOfflineDataListIndex() = OfflineDataOperator.updateOfflineDataListIndex(this.taskGroup, this.sqLiteMaster)

/**
 * 从服务请求刷新指定数据表数据,并对本地进行处理
 */
private fun OfflineDataManager.updateOfflineData(params: Map<String, String>) = OfflineDataOperator.updateOfflineData(this.taskGroup, this.sqLiteMaster, params)

/**
 * 兼容 Android 6.0 离线数据 逻辑
 */
private fun OfflineDataManager.initOfflineDataA6(updateProgress: (Int, Int) -> Unit) {
    // Failures are not caught here; they reach initOfflineData, which records them on its span and
    // rethrows.
    try {
        // 含脚本的数据包先放入等待队列, 其他无脚本的数据包直接进行处理
        val dataListToScript: MutableList<OfflineData> = mutableListOf()

        // 接口返回全部数据表，取servertimestamp、objectcode，如果没有属性服务器时间戳，赋值为0
        // 如果servertimestamp 和 本地 lasttimestamp 一致，跳过，不请求服务；如果因为时间戳被清除，则不一致，会重新下载离线数据表
        this.updateOfflineDataListIndex()
        // 取出本地离线数据表的列表后，循环请求接口去服务取对应的表数据
        val indexes = this.selectOfflineDataListIndex()
        val count = indexes.count()
        // Progress is reported before each request, as in the newer path.
        indexes.forEachIndexed { index, offlineObjectIndex ->
            // 准备请求改数据表，更新进度
            updateProgress(index, count)

            // 设置要请求的离线数据表标识
            val params = mutableMapOf<String, String>()
            params["lasttimestamp"] = offlineObjectIndex.serverTimestamp
            params["objectcode"] = offlineObjectIndex.objectCode

            // 请求并更新离数据表数据
            val data = OfflineDataOperatorA6.requestOfflineData(this.taskGroup, params)
            // A null response skips the table and its after-progress call, so the final
            // (count,count) report is missing when the last table fails.
            if (data != null) {
                // The script flag is read from the package's extra fields; a missing or non-string
                // value counts as no script.
                val script = data.allOther["script"] as? String
                if (!script.isNullOrEmpty()) {
                    dataListToScript.add(data)
                } else {
                    OfflineDataOperatorA6.updateOfflineData(this.sqLiteMaster, data)
                }

                // 准备请求下张表，更新进度
                updateProgress(index + 1, count)
            }
        }

        // 处理含脚本的内容
        dataListToScript.forEach {
            // Script-bearing packages are stored last, in the order they were received.
            OfflineDataOperatorA6.updateOfflineData(this.sqLiteMaster, it)
        }
    } catch (exception: Exception) {
        throw exception
    }
}
