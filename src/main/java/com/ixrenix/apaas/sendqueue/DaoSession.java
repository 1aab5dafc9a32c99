/*
 * Ties one database to eight greenDAO DAOs. The constructor copies each DAO's shared config from
 * the given map and gives the copy an identity scope of the requested type. It then builds the DAO
 * over that copy and registers it under its entity class, so the base session can route generic
 * calls by entity type. clear() empties those per-session identity scopes, and the getters hand
 * out the DAOs built here, which last as long as the session.
 */
package com.ixrenix.apaas.sendqueue;

import com.ixrenix.apaas.service.message.model.MessageBean;
import com.ixrenix.apaas.service.message.model.MessageBeanDao;
import com.ixrenix.apaas.service.message.model.MessageTimeBean;
import com.ixrenix.apaas.service.message.model.MessageTimeBeanDao;
import com.ixrenix.apaas.service.message.model.MessageUnreadBean;
import com.ixrenix.apaas.service.message.model.MessageUnreadBeanDao;
import com.ixrenix.apaas.servicese.loginmodule.db.ChoicePositionHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.ChoicePositionHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.ChoiceTenantHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.ChoiceTenantHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginEntHistoryDao;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistory;
import com.ixrenix.apaas.servicese.loginmodule.db.LastLoginInfoHistoryDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, owned by this session; each holds the table metadata and the identity
     * scope that caches loaded entities for that DAO.
     */
    private final DaoConfig sendQueueBeanDaoConfig;
    private final DaoConfig messageBeanDaoConfig;
    private final DaoConfig messageTimeBeanDaoConfig;
    private final DaoConfig messageUnreadBeanDaoConfig;
    private final DaoConfig choicePositionHistoryDaoConfig;
    private final DaoConfig choiceTenantHistoryDaoConfig;
    private final DaoConfig lastLoginEntHistoryDaoConfig;
    private final DaoConfig lastLoginInfoHistoryDaoConfig;

    /**
     * Built once in the constructor and never replaced, so every getter call returns the same
     * instance.
     */
    private final SendQueueBeanDao sendQueueBeanDao;
    private final MessageBeanDao messageBeanDao;
    private final MessageTimeBeanDao messageTimeBeanDao;
    private final MessageUnreadBeanDao messageUnreadBeanDao;
    private final ChoicePositionHistoryDao choicePositionHistoryDao;
    private final ChoiceTenantHistoryDao choiceTenantHistoryDao;
    private final LastLoginEntHistoryDao lastLoginEntHistoryDao;
    private final LastLoginInfoHistoryDao lastLoginInfoHistoryDao;

    /**
     * The map must hold a config for each of the eight DAO classes; a missing one makes get return
     * null and the clone call throw a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line inside this session's copy, not
        // in the map's shared config, so two sessions built from the same map do not share cached
        // entities.
        sendQueueBeanDaoConfig = daoConfigMap.get(SendQueueBeanDao.class).clone();
        sendQueueBeanDaoConfig.initIdentityScope(type);

        messageBeanDaoConfig = daoConfigMap.get(MessageBeanDao.class).clone();
        messageBeanDaoConfig.initIdentityScope(type);

        messageTimeBeanDaoConfig = daoConfigMap.get(MessageTimeBeanDao.class).clone();
        messageTimeBeanDaoConfig.initIdentityScope(type);

        messageUnreadBeanDaoConfig = daoConfigMap.get(MessageUnreadBeanDao.class).clone();
        messageUnreadBeanDaoConfig.initIdentityScope(type);

        choicePositionHistoryDaoConfig = daoConfigMap.get(ChoicePositionHistoryDao.class).clone();
        choicePositionHistoryDaoConfig.initIdentityScope(type);

        choiceTenantHistoryDaoConfig = daoConfigMap.get(ChoiceTenantHistoryDao.class).clone();
        choiceTenantHistoryDaoConfig.initIdentityScope(type);

        lastLoginEntHistoryDaoConfig = daoConfigMap.get(LastLoginEntHistoryDao.class).clone();
        lastLoginEntHistoryDaoConfig.initIdentityScope(type);

        lastLoginInfoHistoryDaoConfig = daoConfigMap.get(LastLoginInfoHistoryDao.class).clone();
        lastLoginInfoHistoryDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config is ready; passing this session lets each DAO
        // reach the session it belongs to.
        sendQueueBeanDao = new SendQueueBeanDao(sendQueueBeanDaoConfig, this);
        messageBeanDao = new MessageBeanDao(messageBeanDaoConfig, this);
        messageTimeBeanDao = new MessageTimeBeanDao(messageTimeBeanDaoConfig, this);
        messageUnreadBeanDao = new MessageUnreadBeanDao(messageUnreadBeanDaoConfig, this);
        choicePositionHistoryDao = new ChoicePositionHistoryDao(choicePositionHistoryDaoConfig, this);
        choiceTenantHistoryDao = new ChoiceTenantHistoryDao(choiceTenantHistoryDaoConfig, this);
        lastLoginEntHistoryDao = new LastLoginEntHistoryDao(lastLoginEntHistoryDaoConfig, this);
        lastLoginInfoHistoryDao = new LastLoginInfoHistoryDao(lastLoginInfoHistoryDaoConfig, this);

        // The base session maps each entity class to its DAO, so generic calls such as insert or
        // load on an entity go to the matching DAO; SendQueueBean resolves from this package.
        registerDao(SendQueueBean.class, sendQueueBeanDao);
        registerDao(MessageBean.class, messageBeanDao);
        registerDao(MessageTimeBean.class, messageTimeBeanDao);
        registerDao(MessageUnreadBean.class, messageUnreadBeanDao);
        registerDao(ChoicePositionHistory.class, choicePositionHistoryDao);
        registerDao(ChoiceTenantHistory.class, choiceTenantHistoryDao);
        registerDao(LastLoginEntHistory.class, lastLoginEntHistoryDao);
        registerDao(LastLoginInfoHistory.class, lastLoginInfoHistoryDao);
    }
    
    /**
     * Drops every cached entity in all eight identity scopes, so later loads read from the
     * database again; rows already stored are not touched.
     */
    public void clear() {
        sendQueueBeanDaoConfig.clearIdentityScope();
        messageBeanDaoConfig.clearIdentityScope();
        messageTimeBeanDaoConfig.clearIdentityScope();
        messageUnreadBeanDaoConfig.clearIdentityScope();
        choicePositionHistoryDaoConfig.clearIdentityScope();
        choiceTenantHistoryDaoConfig.clearIdentityScope();
        lastLoginEntHistoryDaoConfig.clearIdentityScope();
        lastLoginInfoHistoryDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the send queue DAO built over this session's cloned config.
     */
    public SendQueueBeanDao getSendQueueBeanDao() {
        return sendQueueBeanDao;
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }

    public MessageTimeBeanDao getMessageTimeBeanDao() {
        return messageTimeBeanDao;
    }

    public MessageUnreadBeanDao getMessageUnreadBeanDao() {
        return messageUnreadBeanDao;
    }

    public ChoicePositionHistoryDao getChoicePositionHistoryDao() {
        return choicePositionHistoryDao;
    }

    public ChoiceTenantHistoryDao getChoiceTenantHistoryDao() {
        return choiceTenantHistoryDao;
    }

    public LastLoginEntHistoryDao getLastLoginEntHistoryDao() {
        return lastLoginEntHistoryDao;
    }

    public LastLoginInfoHistoryDao getLastLoginInfoHistoryDao() {
        return lastLoginInfoHistoryDao;
    }

}
