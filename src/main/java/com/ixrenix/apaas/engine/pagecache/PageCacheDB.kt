package com.ixrenix.apaas.engine.pagecache

import com.ixrenix.apaas.engine.db.DaoMaster
import com.ixrenix.apaas.engine.db.DaoSession
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.ApplicationContext

/**
 * The page draft database of the user who is logged in (PageCache-<user>.db). [exec] hands the
 * block a null session when nobody is logged in.
 */
object PageCacheDB {
    private var userUniqueId: String? = null
    private var session: DaoSession? = null

    @Synchronized
    fun exec(block: (session: DaoSession?) -> Unit) {
        block(currentSession())
    }

    private fun currentSession(): DaoSession? {
        if (UserInfo.isIncomplete()) return null
        val userId = UserInfo.userUniqueID
        if (userId != userUniqueId || session == null) {
            val helper = DaoMaster.DevOpenHelper(ApplicationContext.context, "PageCache-$userId.db")
            session = DaoMaster(helper.writableDb).newSession()
            userUniqueId = userId
        }
        return session
    }
}
