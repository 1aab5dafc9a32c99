/*
 * Wraps the engine's offlineDataManager behind one object that reads
 * EnginePersistence.enginePersistence on every call, so it always acts on whatever engine is
 * current. The update and check methods tolerate a missing engine by returning quietly or
 * returning false, and they print exceptions instead of throwing them. checkOfflineDataManually
 * and updateOfflineDataByInterval hand their work to Dispatcher.thread, and the manual one reports
 * progress back through Dispatcher.main. The SQL and object-editing methods instead throw when no
 * engine is set and let manager failures reach the caller. The only shared state is a lock that
 * keeps interval updates from overlapping.
 */
package com.ixrenix.apaas.engine.persistence

import com.ixrenix.apaas.engine.persistence.exception.IllEnginePersistenceException
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineManagerUpdateCallback
import com.ixrenix.apaas.engine.persistence.offlinedata.checkOfflineDataNeedIntevalUpdates
import com.ixrenix.apaas.engine.persistence.offlinedata.mauallyUpdateOfflineData
import com.ixrenix.apaas.engine.persistence.offlinedata.updateOfflineDataByInterval
import com.ixrenix.apaas.engine.persistence.offlinedata.updateOfflineDataByNames
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.sqlite.TableColumn
import java.util.concurrent.locks.ReentrantLock

/**
*
* 离线数据服务
*/
internal object OfflineData {

    /**
     * Used only by updateOfflineDataByInterval: the dispatched block holds it for one whole
     * interval update, so a second call made while one runs is dropped rather than queued.
     */
    private val lock = ReentrantLock()

    /**
     * 手动更新离线数据
     *
     * @param callback    更新进度回调
     */
    fun checkOfflineDataManually(callback: OfflineManagerUpdateCallback) {
        // With no engine the method returns at once and the callback is never called, so callers
        // must not wait on updateProgressFinished in that case.
        val engine = EnginePersistence.enginePersistence ?: return

        Dispatcher.thread {
            try {
                // The lambda receives (current, total) progress from the manager, and each report
                // is re-posted through Dispatcher.main so the callback runs there rather than on
                // the worker block.
                engine.offlineDataManager.mauallyUpdateOfflineData { current, total ->
                    Dispatcher.main {
                        callback.updateProgress(current, total)
                        // Completion is inferred from the counts: a report of current 5 and total
                        // 5 sends updateProgress(5, 5) and then updateProgressFinished(null),
                        // while reports where current stays below total give no finish signal.
                        if (current >= total)
                            callback.updateProgressFinished(null)
                    }
                }
            }catch (e: Exception) {
                Dispatcher.main {
                    callback.updateProgressFinished(e)
                }
            }
        }

    }

    /**
     * 指定需要更新的离线数据
     *
     * @param names     需要更新的离线数据名称集合
     * @note            执行同步阻塞操作, 请切换线程调用
     */
    fun updateOfflineDataByNames(names: Array<String>) {
        val engine = EnginePersistence.enginePersistence?:return
        // Failures are only printed, so the caller cannot tell whether any of the names were
        // updated.
        try {
            engine.offlineDataManager.updateOfflineDataByNames(names)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 检查是否需要周期更新离线数据
     *
     * @return  true - 需要更新的离线数据; false - 不需要更新
     * @note    执行同步阻塞操作, 请注意切换线程调用
     */
    fun checkOfflineDataNeedIntevalUpdate(): Boolean {
        val engine = EnginePersistence.enginePersistence?:return false
        // An exception from the check is printed and treated the same as "no update needed".
        try {
            return engine.offlineDataManager.checkOfflineDataNeedIntevalUpdates()
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 根据设置的时间间隔, 更新离线数据
     *
     * @note    在后台线程中执行, 已有更新在执行时直接返回
     */
    fun updateOfflineDataByInterval() {
        val engine = EnginePersistence.enginePersistence?:return

        // This early exit skips dispatching any work while an interval update already holds the
        // lock.
        if (lock.isLocked) return

        Dispatcher.thread {
            // tryLock repeats the test inside the worker because two callers can both pass the
            // isLocked check; only the block that acquires the lock runs the update, and the other
            // does nothing.
            if (lock.tryLock()) {
                try {
                    engine.offlineDataManager.updateOfflineDataByInterval()
                }catch (e: Exception) {
                    e.printStackTrace()
                }
                lock.unlock()
            }
        }

    }

    @Throws(Exception::class)
    fun execSelectSQL(sql: String): List<Map<String, String>> {
        // Unlike the methods above, this and each following SQL and object method through
        // getColumnsInfo throws IllEnginePersistenceException when no engine is set and lets
        // manager exceptions propagate.
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        return engine.offlineDataManager.execSelectSQL(sql)
    }

    @Throws(Exception::class)
    fun execSQL(sql: String) {
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        engine.offlineDataManager.execSQL(sql)
    }

    @Throws(Exception::class)
    fun execSQLs(sqls: List<String>) {
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        engine.offlineDataManager.execSQLs(sqls)
    }

    @Throws(Exception::class)
    fun insertOrReplaceObject(objectName: String, map: Map<String, String>) {
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        engine.offlineDataManager.insertOrReplaceObject(objectName, map)
    }

    @Throws(Exception::class)
    fun insertOrReplaceObjects(maps: Map<String, Map<String, String>>) {
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        engine.offlineDataManager.insertOrReplaceObjects(maps)
    }

    @Throws(Exception::class)
    fun insertObject(objectName: String, map: Map<String, String>) {
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        engine.offlineDataManager.insertObject(objectName, map)
    }

    @Throws(Exception::class)
    fun insertObjects(maps: Map<String, Map<String, String>>) {
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        engine.offlineDataManager.insertObjects(maps)
    }

    @Throws(Exception::class)
    fun updateObject(objectName: String, record: Map<String, String>) {
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        engine.offlineDataManager.updateObject(objectName, record)
    }

    @Throws(Exception::class)
    fun updateObjects(maps: Map<String, Map<String, String>>) {
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        engine.offlineDataManager.updateObjects(maps)
    }

    @Throws(Exception::class)
    fun deleteObject(objectName: String, condition: List<Map<String, String>>) {
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        // Forwards to the manager's two-argument deleteObjects, passing the condition list through
        // unchanged.
        engine.offlineDataManager.deleteObjects(objectName, condition)
    }

    @Throws(Exception::class)
    fun deleteObjects(maps: Map<String, Map<String, String>>) {
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        engine.offlineDataManager.deleteObjects(maps)
    }

    fun getColumnsInfo(tableName: String): List<TableColumn> {
        // This throws like the SQL methods, but no @Throws is declared, so Java callers are not
        // forced to handle the exception.
        val engine = EnginePersistence.enginePersistence?:throw IllEnginePersistenceException()
        return engine.offlineDataManager.getColumnsInfo(tableName)
    }

    /**
     * 检查表是否存在
     *
     * @param   tableName   表名
     * @return  表存在 - true; 表不存在 - false
     */
    fun isTableExist(tableName: String): Boolean {
        // From here on, a missing engine is reported as false rather than an exception, so false
        // cannot distinguish "no engine" from "table missing".
        val engine = EnginePersistence.enginePersistence?:return false
        return engine.offlineDataManager.isTableExist(tableName)
    }

    /**
     * 创建表
     *
     * @param   tableName       表名
     * @param   tableColumns    表的字段集合
     * @return  操作执行结果 - true: 创建成功; false: 创建失败
     */
    fun createTable(tableName: String, tableColumns: Array<TableColumn>): Boolean {
        // Here too, false covers both a missing engine and a failed create.
        val engine = EnginePersistence.enginePersistence?:return false
        return engine.offlineDataManager.createTable(tableName, tableColumns)
    }

}
