/*
 * Ties the single DOWNLOAD_RECORD table into greenDAO at schema version 1. The master registers
 * DownloadRecordDao's config, and every session it creates draws on that shared config map. The
 * open helpers create the table on a new database, and the dev helper rebuilds it on any version
 * change.
 */
package com.ximalaya.android.platform.download.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * <SUMMARY>
 * master
 * </SUMMARY>
 *
 */

public class DownloadDaoMaster extends AbstractDaoMaster {
    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DownloadRecordDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        DownloadRecordDao.dropTable(db, ifExists);
    }

    public DownloadDaoMaster(Database db) {
        // Version 1 here is the same number the open helper passes, so the master and the helpers
        // describe one schema.
        super(db, 1);
        // Registration must come first: newSession reads DownloadRecordDao's config out of
        // daoConfigMap.
        registerDaoClass(DownloadRecordDao.class);
    }

    public DownloadDaoSession newSession() {
        // With the Session identity scope, loading the same key twice in one session yields the
        // same cached object.
        return new DownloadDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DownloadDaoSession newSession(IdentityScopeType type) {
        return new DownloadDaoSession(db, type, daoConfigMap);
    }

    public static abstract class DownloadSQLiteOpenHelper extends DatabaseOpenHelper {
        public DownloadSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Passing false omits IF NOT EXISTS, which is fine because onCreate only runs for a
            // database that has no tables yet.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade!
     */
    public static class DownloadDevOpenHelper extends DownloadDaoMaster.DownloadSQLiteOpenHelper {
        public DownloadDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with IF EXISTS and then recreates, so any version change discards every stored
            // record.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
