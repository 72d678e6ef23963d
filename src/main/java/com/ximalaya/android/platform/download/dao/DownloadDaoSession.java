package com.ximalaya.android.platform.download.dao;

import java.util.Map;

import com.ximalaya.android.platform.download.model.DownloadRecord;

import org.greenrobot.a.b.d;
import org.greenrobot.a.c_2;

/**
 * <SUMMARY>
 * dao manager
 * </SUMMARY>
 *
 */
public class DownloadDaoSession extends c_2 {

    private final DownloadRecordDao downloadRecordDao;

    private final org.greenrobot.a.c.a_2 daoConfig;

    /**
     * Requires DownloadRecordDao to be registered in daoConfigMap; otherwise get returns null and
     * the call to a() throws NullPointerException.
     */
    public DownloadDaoSession(org.greenrobot.a.a.a_2 db, d type, final Map<Class<?
            extends org.greenrobot.a.a_2<?, ?>>, org.greenrobot.a.c.a_2> daoConfigMap) {
        super(db);

        // Works on a copy taken from the shared map, so setting the identity-scope type applies to
        // this session only.
        daoConfig = daoConfigMap.get(DownloadRecordDao.class).a();
        daoConfig.a(type);

        downloadRecordDao = new DownloadRecordDao(daoConfig, this);

        // Registers the DAO under the entity class so the session's generic operations can find
        // it.
        a(DownloadRecord.class, downloadRecordDao);
    }

    public DownloadRecordDao getDownloadRecordDao() {
        return downloadRecordDao;
    }

}
