/*
 * Checks the app-state table of the base-data database. initGreenDaoBaseData runs before
 * getInstance hands out the DAO. Three rows across two codes are inserted, and a query for MB1,
 * ordered by Timestamp descending and limited to one row, must return the newer MB1 row.
 */
package com.ixrenix.quarora.database

import com.ixrenix.quarora.daemon.location.model.AppStateMonitor
import com.ixrenix.quarora.daemon.location.model.AppStateMonitorDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The base-data database the start opens: app states are kept and read back newest first per user. */
@RunWith(RobolectricTestRunner::class)
class BaseDataSqliteHelperTest {
    @Test
    fun appStatesAreKeptAndReadNewestFirst() {
        val context = RuntimeEnvironment.getApplication()
        BaseDataSqliteHelper.initGreenDaoBaseData(context)
        val dao = BaseDataSqliteHelper.getInstance(context).appStateMonitorDao
        dao.insert(AppStateMonitor(null, "MB1", "3001", "1000"))
        dao.insert(AppStateMonitor(null, "MB1", "3002", "2000"))
        dao.insert(AppStateMonitor(null, "MB2", "3001", "3000"))
        // The where clause excludes MB2's 3000, and between MB1's rows 2000 sorts above 1000, so
        // 3002 is expected.
        val latest = dao.queryBuilder().where(AppStateMonitorDao.Properties.Mbcode.eq("MB1"))
            .orderDesc(AppStateMonitorDao.Properties.Timestamp).limit(1).build().list()
        assertEquals("3002", latest.single().state)
    }
}
