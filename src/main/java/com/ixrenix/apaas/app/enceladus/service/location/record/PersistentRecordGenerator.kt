/*
 * Turns an incoming location point into a stored row. It resolves the current account from the
 * last saved login, fills in a missing timestamp and a readable copy of it, tags the point with
 * the account's code and saves it through PersistentLocRepository.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record

import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

/**
 * 最底层 数据拿来什么就存什么
 */
class PersistentRecordGenerator : SystemRecordFactory.IRecord<PersistentLocPoint> {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE)

    override fun addRecord(record: PersistentLocPoint) {
        val info: AccountInfo
        // When no login info exists, the point is dropped without being saved.
        try {
            info = AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
        } catch (e: UserInfoMissingException) {
            return
        }
        // A negative locTime counts as unset and is replaced by the TrueTime clock. For example,
        // -1 becomes the current time in milliseconds.
        if (record.locTime < 0) {
            record.locTime = TrueTimeService.getTime()
        }
        record.locTimeInFormat = dateFormat.format(record.locTime)
        record.userId = info.mbCode
        PersistentLocRepository.addLocPoint(record)
    }

    override fun queryRecord(): List<PersistentLocPoint> {
        return ArrayList()
    }

    override fun deleteRecord(record: PersistentLocPoint) {

    }
}
