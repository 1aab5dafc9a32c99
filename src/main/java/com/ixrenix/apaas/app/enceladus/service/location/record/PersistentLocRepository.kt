/*
 * Stores location data in a local SQLite database through one greenDAO session that is opened when
 * the object is first used. The session covers four entity types: per-user location configs, raw
 * location points, location records and LBS upload data, all selected by a user code. Location
 * records carry a string upload flag, "0" for pending and "1" for sent. Callers can either take
 * the pending records and flag them in one step with getLocRecordForUpload, or read them with
 * getLocRecordForExpiredTask and flag them later with setRecordsUploaded. delExpiredTimeRecs
 * prunes old points and records.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record

import android.util.Log
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DateUtil
import org.greenrobot.greendao.database.Database

/**
 * 定位持久化 记录 任务简述：负责管理本地 定位记录 ， 定位点信息  的 存储
 */
object PersistentLocRepository {

    /**
     * One shared session serves every method here. greenDAO's DevOpenHelper drops and recreates
     * all tables when the schema version changes.
     */
    private val dbTask: DaoSession = openDB()

    private fun openDB(): DaoSession {
        val helper = DaoMaster.DevOpenHelper(ApplicationContext.getContext(), "persistentServiceRecord.db")
        val db = helper.writableDb
        val daoMaster = DaoMaster(db)
        return daoMaster.newSession()
    }

    fun addUserConfig(config: LocationConfigBean) {
        dbTask.locationConfigBeanDao.insertOrReplace(config)
    }

    /**
     * The bulk delete skips the session's entity cache, so clear() follows to drop any cached
     * configs that still match deleted rows.
     */
    fun delUserConfig(mbcode: String) {
        dbTask.locationConfigBeanDao
            .queryBuilder()
            .where(LocationConfigBeanDao.Properties.UserId.eq(mbcode))
            .buildDelete()
            .executeDeleteWithoutDetachingEntities()
        dbTask.clear()
    }

    /**
     * Returns the newest config by GenerateTime. uniqueOrThrow throws when the user has no config,
     * and the catch turns that into null.
     */
    fun getUserConfig(mbcode: String): LocationConfigBean? {
        return try {
            dbTask.locationConfigBeanDao
                .queryBuilder()
                .where(LocationConfigBeanDao.Properties.UserId.eq(mbcode))
                .orderDesc(LocationConfigBeanDao.Properties.GenerateTime)
                .limit(1)
                .uniqueOrThrow()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取待上传的记录，并将其标记为已上传
     */
    fun getLocRecordForUpload(mbcode: String?): List<LocationRecordBean> {
        var records: List<LocationRecordBean> = ArrayList()
        // A null or empty code returns an empty list without touching the database.
        if (mbcode == null || mbcode == "") return records

        val db = dbTask.locationRecordBeanDao.database
        // The query and the flag update share one transaction. If the update throws, the
        // transaction is not marked successful, so endTransaction rolls back the flag change.
        db.beginTransaction()
        try {
            // Pending rows come oldest first by RecordTime.
            records = dbTask.locationRecordBeanDao
                .queryBuilder()
                .where(LocationRecordBeanDao.Properties.Mbcode.eq(mbcode),
                    LocationRecordBeanDao.Properties.HasUpload.eq("0"))
                .orderAsc(LocationRecordBeanDao.Properties.RecordTime).list()
            try {
                records.forEach {
                    it.hasUpload = "1"
                }
                dbTask.locationRecordBeanDao.updateInTx(records)
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
        return records
    }

    /**
     * 按时间获取所需记录
     */
    fun getLocRecordByDate(mbcode: String?, begin: Long, end: Long): List<LocationRecordBean> {
        return if (mbcode == null || mbcode == "")
            ArrayList()
        else {
            dbTask.locationRecordBeanDao.queryBuilder()
                .where(LocationRecordBeanDao.Properties.Mbcode.eq(mbcode))
                .where(LocationRecordBeanDao.Properties.RecordTime.between(begin, end))
                .build().list()
        }
    }

    /**
     * 获取待上传的过期记录，不改变状态
     */
    fun getLocRecordForExpiredTask(mbcode: String?): List<LocationRecordBean> {
        var records: List<LocationRecordBean> = ArrayList()
        if (mbcode == null || mbcode == "") return records
        records = dbTask.locationRecordBeanDao
            .queryBuilder()
            .where(
                LocationRecordBeanDao.Properties.Mbcode.eq(mbcode),
                LocationRecordBeanDao.Properties.HasUpload.eq("0")
            ).orderAsc(LocationRecordBeanDao.Properties.RecordTime).list()
        return records
    }

    /**
     * 将记录状态设为已上传
     */
    fun setRecordsUploaded(locationRecordBeans: List<LocationRecordBean>) {
        val db = dbTask.locationRecordBeanDao.database
        db.beginTransaction()
        try {
            locationRecordBeans.forEach {
                it?.hasUpload = "1"
                dbTask.locationRecordBeanDao.update(it)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

    fun deleteRecord(locationRecordBeans: List<LocationRecordBean>) {
        dbTask.locationRecordBeanDao.deleteInTx(locationRecordBeans)
    }

    /**
     * insertOrReplace overwrites a row with the same key. addUserLocRecord does the same.
     */
    fun insertLocationRecord(locationRecordBean: LocationRecordBean) {
        dbTask.locationRecordBeanDao.insertOrReplace(locationRecordBean)
    }

    fun addLocPoint(locPoint: PersistentLocPoint) {
        dbTask.persistentLocPointDao.insertOrReplace(locPoint)
    }

    /**
     * Returns every stored point for the user, with no order set.
     */
    fun getLocPoints(mbcode: String): List<PersistentLocPoint> {
        return dbTask.persistentLocPointDao
            .queryBuilder()
            .where(PersistentLocPointDao.Properties.UserId.eq(mbcode))
            .build()
            .list()
    }

    fun getLocPointsByDate(mbcode: String, begin: Long, end: Long): List<PersistentLocPoint> {
        return dbTask.persistentLocPointDao
            .queryBuilder()
            .where(PersistentLocPointDao.Properties.UserId.eq(mbcode))
            .where(PersistentLocPointDao.Properties.LocTime.between(begin, end))
            .build()
            .list()
    }

    fun getLocPointsByDateDesc(mbcode: String, begin: Long, end: Long): List<PersistentLocPoint> {
        return dbTask.persistentLocPointDao
            .queryBuilder()
            .where(PersistentLocPointDao.Properties.UserId.eq(mbcode))
            .where(PersistentLocPointDao.Properties.LocTime.between(begin, end))
            .orderDesc(PersistentLocPointDao.Properties.LocTime)
            .build()
            .list()
    }

    /**
     * Returns the point with the largest LocTime, or null when the user has none.
     */
    fun getLastLocPoint(mbcode: String): PersistentLocPoint? {
        return dbTask.persistentLocPointDao
            .queryBuilder()
            .where(PersistentLocPointDao.Properties.UserId.eq(mbcode))
            .orderDesc(PersistentLocPointDao.Properties.LocTime)
            .limit(1)
            .unique()
    }

    fun addUserLocRecord(record: LocationRecordBean) {
        dbTask.locationRecordBeanDao.insertOrReplace(record)
    }

    /**
     * Returns the row id from insertOrReplace, which getDataForUpload(id) can take.
     */
    fun addUploadData(rec: LbsUploadData): Long {
        return dbTask.lbsUploadDataDao.insertOrReplace(rec)
    }

    /**
     * Pending upload data has Status false and comes back oldest first by GenerateTime.
     */
    fun getDataForUpload(mbcode: String): List<LbsUploadData> {
        return dbTask.lbsUploadDataDao
            .queryBuilder()
            .where(
                LbsUploadDataDao.Properties.Mbcode.eq(mbcode),
                LbsUploadDataDao.Properties.Status.eq(false)
            )
            .orderAsc(LbsUploadDataDao.Properties.GenerateTime)
            .list()
    }

    /**
     * Throws when no row has this id.
     */
    fun getDataForUpload(id: Long): LbsUploadData {
        return dbTask.lbsUploadDataDao
            .queryBuilder()
            .where(LbsUploadDataDao.Properties.Id.eq(id))
            .uniqueOrThrow()
    }

    /**
     * Writes back whatever status the caller has set on the entities.
     */
    fun updateUploadDataStatus(datas: List<LbsUploadData>) {
        dbTask.lbsUploadDataDao.updateInTx(datas)
    }

    fun updateUploadDataStatus(data: LbsUploadData) {
        dbTask.lbsUploadDataDao.updateInTx(data)
    }

    /**
     * 删除离现在超过 7 天的 定位点信息和定位记录信息
     */
    fun delExpiredTimeRecs() {
        val db = dbTask.database
        db.beginTransaction()
        try {
            val time = TrueTimeService.getTime()
            // The cutoff is derived from the TrueTime clock, not the device clock. lt is strict,
            // so a row stamped exactly at the cutoff is kept.
            val daysAgoTime = DateUtil.getDaysAgoTime(time, 7)
            Log.d("DelTask", daysAgoTime.toString())
            dbTask.persistentLocPointDao
                .queryBuilder()
                .where(PersistentLocPointDao.Properties.LocTime.lt(daysAgoTime))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities()
            dbTask.locationRecordBeanDao
                .queryBuilder()
                .where(LocationRecordBeanDao.Properties.RecordTime.lt(daysAgoTime))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities()
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            db.endTransaction()
        }
    }

}
