/*
 * Holds the DAO for the app state table over one database. Each session has its own identity
 * cache, built from the config that DaoMaster registered.
 */
package com.ixrenix.quarora.daemon.location.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** Session of the base-data schema ("BaseData.db"). */
public class DaoSession extends AbstractDaoSession {
    private final DaoConfig appStateMonitorDaoConfig;
    private final AppStateMonitorDao appStateMonitorDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so this session's identity scope is not shared with other sessions.
        // If AppStateMonitorDao was never registered in the map, get returns null and this line
        // throws.
        appStateMonitorDaoConfig = daoConfigMap.get(AppStateMonitorDao.class).clone();
        appStateMonitorDaoConfig.initIdentityScope(type);
        appStateMonitorDao = new AppStateMonitorDao(appStateMonitorDaoConfig, this);
        registerDao(AppStateMonitor.class, appStateMonitorDao);
    }

    /**
     * Empties the cached entities, so the next load reads the row from the database again.
     */
    public void clear() {
        appStateMonitorDaoConfig.clearIdentityScope();
    }

    public AppStateMonitorDao getAppStateMonitorDao() {
        return appStateMonitorDao;
    }
}
