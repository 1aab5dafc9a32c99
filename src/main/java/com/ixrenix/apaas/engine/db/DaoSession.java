/*
 * Holds one DAO for each engine table within a single session. Each DAO is built on its own clone
 * of the master's config, so the identity scope set here stays private to this session. The
 * constructor registers every DAO under its entity class. This lets the base session's generic
 * calls find the right DAO for any of the three entities. clear() empties the identity caches of
 * all three, so later loads build fresh objects from the database.
 */
package com.ixrenix.apaas.engine.db;

import com.ixrenix.apaas.engine.pagecache.PageCacheTable;
import com.ixrenix.apaas.engine.service.sdb.EngineServiceLifeRecord;
import com.ixrenix.apaas.engine.service.sdb.SubTaskBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The engine's greenDAO session: engine tasks, service life records and page drafts.
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig subTaskBeanDaoConfig;
    private final DaoConfig engineServiceLifeRecordDaoConfig;
    private final DaoConfig pageCacheTableDaoConfig;

    private final SubTaskBeanDao subTaskBeanDao;
    private final EngineServiceLifeRecordDao engineServiceLifeRecordDao;
    private final PageCacheTableDao pageCacheTableDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps initIdentityScope from changing the config that other sessions of the
        // same master also receive.
        subTaskBeanDaoConfig = daoConfigMap.get(SubTaskBeanDao.class).clone();
        subTaskBeanDaoConfig.initIdentityScope(type);

        engineServiceLifeRecordDaoConfig = daoConfigMap.get(EngineServiceLifeRecordDao.class).clone();
        engineServiceLifeRecordDaoConfig.initIdentityScope(type);

        pageCacheTableDaoConfig = daoConfigMap.get(PageCacheTableDao.class).clone();
        pageCacheTableDaoConfig.initIdentityScope(type);

        subTaskBeanDao = new SubTaskBeanDao(subTaskBeanDaoConfig, this);
        engineServiceLifeRecordDao = new EngineServiceLifeRecordDao(engineServiceLifeRecordDaoConfig, this);
        pageCacheTableDao = new PageCacheTableDao(pageCacheTableDaoConfig, this);

        // The base session finds a DAO by the class of the entity passed to its generic insert,
        // load or delete.
        registerDao(SubTaskBean.class, subTaskBeanDao);
        registerDao(EngineServiceLifeRecord.class, engineServiceLifeRecordDao);
        registerDao(PageCacheTable.class, pageCacheTableDao);
    }

    public void clear() {
        // Drops only cached objects; the rows in the tables stay as they are.
        subTaskBeanDaoConfig.clearIdentityScope();
        engineServiceLifeRecordDaoConfig.clearIdentityScope();
        pageCacheTableDaoConfig.clearIdentityScope();
    }

    public SubTaskBeanDao getSubTaskBeanDao() {
        return subTaskBeanDao;
    }

    public EngineServiceLifeRecordDao getEngineServiceLifeRecordDao() {
        return engineServiceLifeRecordDao;
    }

    public PageCacheTableDao getPageCacheTableDao() {
        return pageCacheTableDao;
    }
}
