/*
 * Builds this session's DAOs for EntityMessage and EntityMessageKeyword from a shared map of table
 * configs. Each DAO gets its own copy of its config, with an identity scope of the requested type,
 * and is registered under its entity class. clear empties both identity caches, so later loads do
 * not reuse objects cached before the call.
 */
package com.mirerio.moco.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig entityMessageDaoConfig;
    private final DaoConfig entityMessageKeywordDaoConfig;

    private final EntityMessageDao entityMessageDao;
    private final EntityMessageKeywordDao entityMessageKeywordDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same map. The map must hold an entry for each DAO class, or get returns null and clone
        // throws a NullPointerException.
        entityMessageDaoConfig = daoConfigMap.get(EntityMessageDao.class).clone();
        entityMessageDaoConfig.initIdentityScope(type);

        entityMessageKeywordDaoConfig = daoConfigMap.get(EntityMessageKeywordDao.class).clone();
        entityMessageKeywordDaoConfig.initIdentityScope(type);

        entityMessageDao = new EntityMessageDao(entityMessageDaoConfig, this);
        entityMessageKeywordDao = new EntityMessageKeywordDao(entityMessageKeywordDaoConfig, this);

        registerDao(EntityMessage.class, entityMessageDao);
        registerDao(EntityMessageKeyword.class, entityMessageKeywordDao);
    }
    
    public void clear() {
        entityMessageDaoConfig.getIdentityScope().clear();
        entityMessageKeywordDaoConfig.getIdentityScope().clear();
    }

    public EntityMessageDao getEntityMessageDao() {
        return entityMessageDao;
    }

    public EntityMessageKeywordDao getEntityMessageKeywordDao() {
        return entityMessageKeywordDao;
    }

    
}
