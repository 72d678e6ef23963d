package com.ximalaya.android.platform.download.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.a.b.d;

/**
 * <SUMMARY>
 * master
 * </SUMMARY>
 *
 */

public class DownloadDaoMaster extends org.greenrobot.a.b_2 {
    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
        DownloadRecordDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(org.greenrobot.a.a.a_2 db, boolean ifExists) {
        DownloadRecordDao.dropTable(db, ifExists);
    }

    public DownloadDaoMaster(org.greenrobot.a.a.a_2 db) {
        // The version 1 passed here must agree with the version given to DownloadSQLiteOpenHelper.
        super(db, 1);
        // The DAO is registered here so that newSession can find its config in the map.
        a(DownloadRecordDao.class);
    }

    public DownloadDaoSession newSession() {
        return new DownloadDaoSession(a, d.Session, c);
    }

    public static abstract class DownloadSQLiteOpenHelper extends org.greenrobot.a.a.b_2 {
        public DownloadSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        @Override
        public void a(org.greenrobot.a.a.a_2 db) {
            // Runs only when the database is first created; it creates the table without IF NOT
            // EXISTS.
            Log.i("greenDAO", "Creating tables for schema version 1");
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
        public void a(org.greenrobot.a.a.a_2 db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            a(db);
        }
    }

}
