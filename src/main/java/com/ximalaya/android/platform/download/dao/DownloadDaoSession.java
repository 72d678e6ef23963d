/*
 * Builds a greenDAO session holding one DownloadRecordDao. It takes that DAO's config from the
 * master's map, copies it and gives the copy the requested identity scope.
 */
package com.ximalaya.android.platform.download.dao;

import java.util.Map;

import com.ximalaya.android.platform.download.model.DownloadRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * <SUMMARY>
 * dao manager
 * </SUMMARY>
 *
 */
public class DownloadDaoSession extends AbstractDaoSession {

    private final DownloadRecordDao downloadRecordDao;

    private final DaoConfig daoConfig;

    /**
     * Requires DownloadRecordDao to be registered in daoConfigMap; otherwise get returns null and
     * the call to clone() throws NullPointerException.
     */
    public DownloadDaoSession(Database db, IdentityScopeType type, final Map<Class<?
            extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope without altering the master's shared
        // config.
        daoConfig = daoConfigMap.get(DownloadRecordDao.class).clone();
        daoConfig.initIdentityScope(type);

        downloadRecordDao = new DownloadRecordDao(daoConfig, this);

        // Maps the DownloadRecord class to this DAO, so the session's generic insert, load and
        // update calls reach it.
        registerDao(DownloadRecord.class, downloadRecordDao);
    }

    public DownloadRecordDao getDownloadRecordDao() {
        return downloadRecordDao;
    }

}
