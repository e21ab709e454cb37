/*
 * Per-session holder of FileBeanDao. It is built from a clone of the master's config, so each
 * session gets its own identity scope of the chosen type without altering the shared map.
 */
package com.solvifen.alaya.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class BeanDaoSession extends AbstractDaoSession {

    private final DaoConfig fileBeanDaoConfig;

    private final FileBeanDao fileBeanDao;

    public BeanDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        fileBeanDaoConfig = daoConfigMap.get(FileBeanDao.class).clone();
        fileBeanDaoConfig.initIdentityScope(type);

        fileBeanDao = new FileBeanDao(fileBeanDaoConfig, this);

        // Lets the session's generic entity calls route FileBean objects to this DAO.
        registerDao(FileBean.class, fileBeanDao);
    }

    public FileBeanDao getFileBeanDao() {
        return fileBeanDao;
    }

}
