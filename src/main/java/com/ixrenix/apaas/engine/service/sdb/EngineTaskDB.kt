/*
 * Persists background task beans and a log of engine service lifecycle events in one greenDAO
 * SQLite database, through a single DaoSession opened when the object is first used. Task methods
 * read, add, clear, or replace SubTaskBean rows per task class. Lifecycle methods build an
 * EngineServiceLifeRecord stamped with TrueTimeService time and a LifeState code. Callers then
 * fetch unread records newer than a given time and mark them read. delExpiredTimeRecs prunes
 * records older than seven days, and close shuts the helper.
 */
package com.ixrenix.apaas.engine.service.sdb

import android.util.Log
import com.ixrenix.apaas.engine.db.DaoMaster
import com.ixrenix.apaas.engine.db.DaoSession
import com.ixrenix.apaas.engine.db.EngineServiceLifeRecordDao
import com.ixrenix.apaas.engine.db.SubTaskBeanDao
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.utils.DeviceUtil
import org.greenrobot.greendao.database.Database
import org.json.JSONObject

object EngineTaskDB {
    private lateinit var dbHelper: DaoMaster.OpenHelper
    /**
     * Initialized once, on first access to the object; running openDB here is also what assigns
     * dbHelper, which close later relies on.
     */
    private val dbTask: DaoSession = openDB()

    private fun initDB(): DaoMaster.OpenHelper {
        // DevOpenHelper is greenDAO's development helper, which drops and recreates all tables
        // when the schema version rises.
        return DaoMaster.DevOpenHelper(ApplicationContext.getContext(), "engineServiceDB.db")
    }

    /**
     * 底层开启数据库的操作
     */
    fun openDB(): DaoSession {
        dbHelper = initDB()
        val db = dbHelper.getWritableDb()
        val daoMaster = DaoMaster(db)
        return daoMaster.newSession()
    }


    fun getTasks(): List<SubTaskBean> {
        return dbTask!!.getSubTaskBeanDao().queryBuilder().list()
    }

    fun addTask(task: SubTaskBean) {
        dbTask!!.getSubTaskBeanDao().insert(task)
    }

    /**
     * 确保只有1条特定类型的任务存在
     */
    fun addSingletonTask(task: SubTaskBean) {
        dbTask.apply {
            val db: Database = getSubTaskBeanDao().getDatabase()
            db.beginTransaction()
            try {
                // Deleting every row with the same taskClass before inserting, in one transaction,
                // leaves one task of that class; if either step throws, setTransactionSuccessful
                // is skipped and endTransaction rolls both back.
                getSubTaskBeanDao().queryBuilder().where(SubTaskBeanDao.Properties.TaskClass.eq(task.taskClass)).buildDelete()
                    .executeDeleteWithoutDetachingEntities()
                getSubTaskBeanDao().insert(task)
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                db.endTransaction()
            }

        }

    }

    fun deleteAll() {
        dbTask!!.getSubTaskBeanDao().deleteAll()

    }

    fun close() {
        dbTask!!.clear()
        dbHelper.close()
    }

    fun addServiceStartRecord() {
        // Stops without writing when no stored login exists.
        val rec = initLifeStateRec() ?: return
        rec.state = LifeState.LOGIN.code
        dbTask!!.engineServiceLifeRecordDao.insertOrReplace(rec)

    }

    fun addAppLogoutRecord() {
        val rec = initLifeStateRec() ?: return
        rec.state = LifeState.LOGOUT.code
        dbTask!!.engineServiceLifeRecordDao.insertOrReplace(rec)


    }

    fun addGuardianServiceStartRecord() {
        val rec = initLifeStateRec() ?: return
        rec.state = LifeState.START_GUARDIAN.code
        dbTask!!.engineServiceLifeRecordDao.insertOrReplace(rec)

    }

    fun addServiceCrashRecord() {
        val rec = initLifeStateRec() ?: return
        rec.state = LifeState.APP_CRASH.code
        dbTask!!.engineServiceLifeRecordDao.insertOrReplace(rec)
    }


    fun addIntoForegroundRecord() {
        val rec = initLifeStateRec() ?: return
        rec.state = LifeState.INTO_FG.code
        dbTask!!.engineServiceLifeRecordDao.insertOrReplace(rec)
    }

    fun addIntoBackgroundRecord() {
        val rec = initLifeStateRec() ?: return
        rec.state = LifeState.INTO_BG.code
        dbTask!!.engineServiceLifeRecordDao.insertOrReplace(rec)


    }

    fun addServiceShutdownRecord(mbCode: String) {
        Log.d("test_binder", "begin to record state")
        // Unlike the other record methods, this takes the mbcode from the caller and needs no
        // stored login, so device and battery stay unset.
        val rec = EngineServiceLifeRecord()
        rec.mbcode = mbCode
        rec.time = TrueTimeService.getTime()
        rec.state = LifeState.FINISH.code
        val ret = dbTask!!.engineServiceLifeRecordDao.insertOrReplace(rec)
        Log.d("test_binder", rec.state + " time " + rec.time + "return val: " + ret)

    }

    /**
     * Same as the overload above, but the caller supplies the timestamp instead of
     * TrueTimeService.
     */
    fun addServiceShutdownRecord(mbCode: String, time: Long) {
        Log.d("test_binder", "begin to record state")
        val rec = EngineServiceLifeRecord()
        rec.mbcode = mbCode
        rec.time = time
        rec.state = LifeState.FINISH.code
        val ret = dbTask!!.engineServiceLifeRecordDao.insertOrReplace(rec)
        Log.d("test_binder", rec.state + " time " + rec.time + "return val: " + ret)

    }

    /**
     * 获取某个mbcode在该时间之后的所有未读状态记录
     */
    fun getServiceStateRecord(mbCode: String, targetTime: Long): List<EngineServiceLifeRecord> {
        // Mark 0 means unread; Time.gt is strict, so a record stamped exactly at targetTime is
        // excluded.
        return dbTask!!.getEngineServiceLifeRecordDao().queryBuilder()
            .where(EngineServiceLifeRecordDao.Properties.Mbcode.eq(mbCode), EngineServiceLifeRecordDao.Properties.Time.gt(targetTime), EngineServiceLifeRecordDao.Properties.Mark.eq(0)).list()

    }

    /**
     * 设置所有记录已读,不开线程，所以不能放太多条在这里
     */
    fun setStateRecordReaded(list: List<EngineServiceLifeRecord>) {

        // Marks are set on the passed entities first, then updateInTx writes them all in one
        // transaction on the calling thread.
        for (elem in list) {
            elem.mark = 1
        }
        dbTask!!.getEngineServiceLifeRecordDao().updateInTx(list)

    }

    fun delExpiredTimeRecs() {
        EngineTaskDB.dbTask.let {
            val db: Database = it.database
            db.beginTransaction()
            try {
                // The cutoff comes from DateUtil for seven days before TrueTimeService time; rows
                // with Time strictly below it are deleted, read or not.
                val timeGap = DateUtil.getDaysAgoTime(TrueTimeService.getTime(), 7)
                Log.d("DelTask",timeGap.toString())

                val delWhere = it.getEngineServiceLifeRecordDao().queryBuilder()
                    .where(EngineServiceLifeRecordDao.Properties.Time.lt(timeGap)).buildDelete()
                delWhere.executeDeleteWithoutDetachingEntities()
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db.endTransaction()
            }
        }


    }

    private fun initLifeStateRec(): EngineServiceLifeRecord? {
        val rec: EngineServiceLifeRecord
        var info: AccountInfo? = null
        try {
            // Only a missing stored login yields null; a malformed JSON string raises
            // JSONException, which is not caught here.
            info = AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))

        } catch (e: UserInfoMissingException) {
            return null
        }

        rec = EngineServiceLifeRecord()
        rec.mbcode = info!!.mbCode
        rec.time = TrueTimeService.getTime()
        // Client version parts are joined with no separator, e.g. 1, 2, 3 gives 123; reduce throws
        // if the collection is empty.
        rec.device = "Android " + DeviceUtil.getDeviceInfo() + " " + DeviceUtil.getSysVersion() + ", " + DeviceUtil.getClientVersion().reduce { acc, s -> "$acc$s" }
        // A battery level of 80 becomes the string 80%.
        rec.battery = DeviceUtil.getBatteryLevel(ApplicationContext.getContext()).toString()+"%"
        return rec

    }


}
