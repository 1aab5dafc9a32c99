package com.ixrenix.apaas.app.enceladus.service.location.record

import android.util.Log
import com.ixrenix.apaas.engine.persistence.ServiceID
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.StringUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Builds per-period user location records from stored location points; add and delete are
 * deliberately no-ops.
 */
class FormatLbsRecGenerator : SystemRecordFactory.IRecord<LocationRecordBean> {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE)

    override fun queryRecord(): List<LocationRecordBean> {
        val userInfo = try {
            AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
        } catch (e: UserInfoMissingException) {
            // Without a logged-in user there is nothing to query, so an empty list is returned.
            return ArrayList()
        }
        return PersistentLocRepository.getLocRecordForExpiredTask(userInfo.mbCode)
    }

    override fun addRecord(record: LocationRecordBean) = Unit

    override fun deleteRecord(record: LocationRecordBean) = Unit

    // Update config by setting in `generateLocConfig`, if config update, this func will use new config automatically
    // Query if last two save loc point within the configured interval, if not, get first loc point in new interval and save
    fun generateUserRecord() {
        GlobalScope.launch {
            val userInfo = try {
                AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
            } catch (e: UserInfoMissingException) {
                return@launch
            }
            val periodConfig = LocationConfigGenerator.getLocationConfig(userInfo.mbCode)
                    ?: return@launch
            // Period is in minutes and falls back to 3 when the config has no period.
            val period = periodConfig.period?.trim()?.toInt() ?: 3
            val curTime = TrueTimeService.getTime()
            val curDate = Date(curTime)
            val oneDay = DateUtil.getCurrentDateDuration(curDate)
            // 当前一天系统获得的定位点之间相隔时间不应超过设置的时间间隔
            val todayLocRec = PersistentLocRepository.getLocRecordByDate(userInfo.mbCode, oneDay.first.time, oneDay.second.time)

            if (todayLocRec.isNotEmpty()) {
                // 这里是长整型
                var lastPointTime = todayLocRec.last().recordTime.toLong()
                // Period 3 gives 3 * 60 * 1000 = 180000 ms, so a record at T is followed by one
                // stamped T + 180000.
                var nextPointTime = lastPointTime + period * 60 * 1000
                // Fills each whole interval that ended by now, writing one record per interval
                // stamped with that interval's end time.
                while (nextPointTime <= curTime) {
                    // 从上一个定位点时间到下一个定位点时间内没有系统获得的定位点(本地定位点表中)
                    val locPoints = PersistentLocRepository.getLocPointsByDateDesc(userInfo.mbCode, lastPointTime, nextPointTime)
                    if (locPoints.isNotEmpty()) {
                        // 优先取第一个没有错误的点，否则取第一个点
                        if (locPoints.any { StringUtil.isBlank(it.exception) }) {
                            // A point with a blank exception is preferred; otherwise the first
                            // returned point is used.
                            addNewUserLocRecord(userInfo, locPoints.first { StringUtil.isBlank(it.exception) }, nextPointTime.toString())
                        } else {
                            addNewUserLocRecord(userInfo, locPoints.first(), nextPointTime.toString())
                        }
                    } else {
                        // An interval with no points ends the fill: the day's last point is
                        // recorded at the current time and the loop stops.
                        addNewPeriodLocRecord(userInfo, oneDay, curTime)
                        break
                    }
                    lastPointTime = nextPointTime
                    nextPointTime = lastPointTime + period * 60 * 1000
                }

            } else {
                // No record yet today, so the first one takes the day's last point at the current
                // time.
                addNewPeriodLocRecord(userInfo, oneDay, curTime)
            }
        }
    }

    private fun addNewPeriodLocRecord(user: AccountInfo, oneDay: Pair<Date, Date>, curTime: Long) {
        try {
            // 取当天最后一个定位点作为新纪录
            val locPoints = PersistentLocRepository.getLocPointsByDate(user.mbCode, oneDay.first.time, oneDay.second.time)
            // last() throws on an empty list; the catch below means no record is written when the
            // day has no points.
            addNewUserLocRecord(user, locPoints.last(), curTime.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addNewUserLocRecord(userInfo: AccountInfo, locPoint: PersistentLocPoint, time: String) {
        Log.d("TaskServiceReceiver", "adding user loc record")
        val locRec = LocationRecordBean()
        locRec.bizId = ServiceID.getLongID()
        locRec.longitude = locPoint.longitude.toString()
        locRec.latitude = locPoint.latitude.toString()
        locRec.altitude = locPoint.altitude.toString()
        locRec.latLngType = locPoint.locType
        locRec.mAccuracy = locPoint.accuracy.toString()
        locRec.address = locPoint.address
        locRec.speed = locPoint.speed.toString()
        locRec.recordTime = time
        // time must be epoch milliseconds as a string, since it is parsed back with toLong().
        locRec.recordTimeInFormat = dateFormat.format(time.toLong())
        // Client version parts are joined with no separator.
        locRec.device = "Android " + DeviceUtil.getDeviceInfo() + " " + DeviceUtil.getSysVersion() + ", " + DeviceUtil.getClientVersion().reduce { acc, s -> acc + s }
        locRec.battery = "${DeviceUtil.getBatteryLevel(ApplicationContext.context)}%"
        if (StringUtil.isNotBlank(locPoint.exception)) {
            // Spaces become underscores; the field stays unset when the point has no exception.
            locRec.latlngexceptiontype = locPoint.exception.replace(" ", "_")
        }
        locRec.mbcode = userInfo.mbCode
        PersistentLocRepository.addUserLocRecord(locRec)
    }
}
