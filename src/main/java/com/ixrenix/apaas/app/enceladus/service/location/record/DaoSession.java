/*
 * Builds one DAO for each of the four location entities around a shared database, each with its
 * own copy of the master's config. The constructor clones each config from the map built by
 * DaoMaster, gives the clone an identity scope of the requested type, wraps it in a DAO and
 * registers that DAO under its entity class. clear empties those per-session caches.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session of the location-record schema: one DAO per entity.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Clones owned by this session; their identity scopes hold the cached entities that clear()
     * empties.
     */
    private final DaoConfig locationConfigBeanDaoConfig;
    private final DaoConfig locationRecordBeanDaoConfig;
    private final DaoConfig persistentLocPointDaoConfig;
    private final DaoConfig lbsUploadDataDaoConfig;

    private final LocationConfigBeanDao locationConfigBeanDao;
    private final LocationRecordBeanDao locationRecordBeanDao;
    private final PersistentLocPointDao persistentLocPointDao;
    private final LbsUploadDataDao lbsUploadDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity scope apart from the master's config and from
        // other sessions; get() finds an entry because DaoMaster registers all four DAO classes
        // before it makes a session.
        locationConfigBeanDaoConfig = daoConfigMap.get(LocationConfigBeanDao.class).clone();
        locationConfigBeanDaoConfig.initIdentityScope(type);

        locationRecordBeanDaoConfig = daoConfigMap.get(LocationRecordBeanDao.class).clone();
        locationRecordBeanDaoConfig.initIdentityScope(type);

        persistentLocPointDaoConfig = daoConfigMap.get(PersistentLocPointDao.class).clone();
        persistentLocPointDaoConfig.initIdentityScope(type);

        lbsUploadDataDaoConfig = daoConfigMap.get(LbsUploadDataDao.class).clone();
        lbsUploadDataDaoConfig.initIdentityScope(type);

        locationConfigBeanDao = new LocationConfigBeanDao(locationConfigBeanDaoConfig, this);
        locationRecordBeanDao = new LocationRecordBeanDao(locationRecordBeanDaoConfig, this);
        persistentLocPointDao = new PersistentLocPointDao(persistentLocPointDaoConfig, this);
        lbsUploadDataDao = new LbsUploadDataDao(lbsUploadDataDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic methods that take an entity
        // object can find the DAO that stores it.
        registerDao(LocationConfigBean.class, locationConfigBeanDao);
        registerDao(LocationRecordBean.class, locationRecordBeanDao);
        registerDao(PersistentLocPoint.class, persistentLocPointDao);
        registerDao(LbsUploadData.class, lbsUploadDataDao);
    }

    /**
     * Drops the cached entity objects of all four DAOs without touching stored rows; later loads
     * build fresh objects from the database.
     */
    public void clear() {
        locationConfigBeanDaoConfig.clearIdentityScope();
        locationRecordBeanDaoConfig.clearIdentityScope();
        persistentLocPointDaoConfig.clearIdentityScope();
        lbsUploadDataDaoConfig.clearIdentityScope();
    }

    public LocationConfigBeanDao getLocationConfigBeanDao() {
        return locationConfigBeanDao;
    }

    public LocationRecordBeanDao getLocationRecordBeanDao() {
        return locationRecordBeanDao;
    }

    public PersistentLocPointDao getPersistentLocPointDao() {
        return persistentLocPointDao;
    }

    public LbsUploadDataDao getLbsUploadDataDao() {
        return lbsUploadDataDao;
    }
}
