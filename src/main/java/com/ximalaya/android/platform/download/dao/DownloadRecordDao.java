/*
 * Maps DownloadRecord objects to rows of DOWNLOAD_RECORD, keyed by the long _id column. Column
 * order is shared by the CREATE statement, both bindValues overloads (1-based), both readEntity
 * methods (offset-based) and the Properties ordinals. All of these must change together. Null
 * strings become NULL columns. The id is written back after insert.
 */
package com.ximalaya.android.platform.download.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.android.platform.download.model.DownloadRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * <SUMMARY>
 * 下载记录表的建表代码
 * </SUMMARY>
 *
 */

public class DownloadRecordDao extends AbstractDao<DownloadRecord, Long> {

    public static final String TABLENAME = "DOWNLOAD_RECORD";

    public DownloadRecordDao(DaoConfig config, DownloadDaoSession daoSession) {
        super(config, daoSession);
    }


    public static void createTable(Database db, boolean ifNotExists) {
        // An empty string when ifNotExists is false leaves a plain CREATE TABLE, which fails if
        // the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column positions here define every index below. For example, FILE_PATH is the sixth
        // column: it is bound at 6, read at offset + 5 and is Property ordinal 5.
        db.execSQL(
                "CREATE TABLE " + constraint + "\"DOWNLOAD_RECORD\" (" +
                        "\"_id\" INTEGER PRIMARY KEY NOT NULL ," +
                        "\"MEDIA_TYPE\" TEXT," +
                        "\"CONTENT_ID\" INTEGER NOT NULL ," +
                        "\"DOWNLOAD_URL\" TEXT," +
                        "\"GROUP_ID\" INTEGER NOT NULL ," +
                        "\"FILE_PATH\" TEXT," +
                        "\"DOWNLOAD_PROGRESS\" INTEGER NOT NULL ," +
                        "\"STATUS\" INTEGER NOT NULL ," +
                        "\"TOTAL_SIZE\" INTEGER NOT NULL ," +
                        "\"FINISH_TIME\" INTEGER NOT NULL ," +
                        "\"BEGIN_TIME\" INTEGER NOT NULL );");
    }


    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadRecord entity) {
        // Clearing first means a null string simply leaves its parameter unbound, which SQLite
        // stores as NULL, so a reused statement never carries a previous entity's value.
        stmt.clearBindings();

        // The id is a primitive long, so a value is always bound here, even 0.
        stmt.bindLong(1, entity.getId());

        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(2, mediaType);
        }
        stmt.bindLong(3, entity.getContentId());

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }
        stmt.bindLong(5, entity.getGroupId());

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(6, filePath);
        }
        stmt.bindLong(7, entity.getDownloadProgress());
        // The entity's downloadStatus goes into the STATUS column.
        stmt.bindLong(8, entity.getDownloadStatus());
        stmt.bindLong(9, entity.getTotalSize());
        stmt.bindLong(10, entity.getFinishTime());
        stmt.bindLong(11, entity.getBeginTime());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadRecord entity) {
        // Mirrors the DatabaseStatement overload column for column. Changing one without the other
        // would make writes differ depending on which statement type is used.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());

        String mediaType = entity.getMediaType();
        if (mediaType != null) {
            stmt.bindString(2, mediaType);
        }
        stmt.bindLong(3, entity.getContentId());

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }
        stmt.bindLong(5, entity.getGroupId());

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(6, filePath);
        }
        stmt.bindLong(7, entity.getDownloadProgress());
        stmt.bindLong(8, entity.getDownloadStatus());
        stmt.bindLong(9, entity.getTotalSize());
        stmt.bindLong(10, entity.getFinishTime());
        stmt.bindLong(11, entity.getBeginTime());
    }

    @Override
    public Long getKey(DownloadRecord entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadRecord entity) {
        // Any non-null entity counts as having a key, because its primitive id always holds a
        // value.
        return entity != null;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the first column, so the key sits at offset + 0.
        return cursor.getLong(offset + 0);
    }

    @Override
    public DownloadRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, which the DownloadRecord constructor also uses. That
        // order differs from the class's field declaration order.
        DownloadRecord entity = new DownloadRecord(
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mediaType
                cursor.getLong(offset + 2), // contentId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // downloadUrl
                cursor.getLong(offset + 4), // groupId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // filePath
                cursor.getInt(offset + 6), // downloadProgress
                cursor.getInt(offset + 7), // downloadStatus
                cursor.getInt(offset + 8), // totalSize
                cursor.getLong(offset + 9), // finishTime
                cursor.getLong(offset + 10) // beginTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadRecord entity, int offset) {
        // Refreshes an existing object in place, using the same offsets as the constructor-based
        // read.
        entity.setId(cursor.getLong(offset + 0));
        entity.setMediaType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContentId(cursor.getLong(offset + 2));
        entity.setDownloadUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroupId(cursor.getLong(offset + 4));
        entity.setFilePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDownloadProgress(cursor.getInt(offset + 6));
        entity.setDownloadStatus(cursor.getInt(offset + 7));
        entity.setTotalSize(cursor.getInt(offset + 8));
        entity.setFinishTime(cursor.getLong(offset + 9));
        entity.setBeginTime(cursor.getLong(offset + 10));
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO's update and refresh work on this entity.
        return true;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(DownloadRecord entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the SQLite rowid is the _id value, so writing it back
        // keeps the object's id equal to its row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Properties of entity DownloadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {

        /**
         * Ordinals 0 to 10 must match the column positions. id is the only property flagged as
         * primary key and maps to _id.
         */
        public final static Property id = new Property(0, long.class, "id", true, "_id");
        public final static Property mediaType = new Property(1, String.class, "mediaType", false, "MEDIA_TYPE");
        public final static Property contentId = new Property(2, long.class, "contentId", false, "CONTENT_ID");
        public final static Property downloadUrl = new Property(3, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property groupId = new Property(4, long.class, "groupId", false, "GROUP_ID");
        public final static Property filePath = new Property(5, String.class, "filePath", false, "FILE_PATH");
        public final static Property downloadProgress = new Property(6, int.class, "downloadProgress", false, "DOWNLOAD_PROGRESS");
        /**
         * This property is named status while the entity's field is downloadStatus, so query
         * builders must use Properties.status for it.
         */
        public final static Property status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property totalSize = new Property(8, int.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property finishTime = new Property(9, long.class, "finishTime", false, "FINISH_TIME");
        public final static Property beginTime = new Property(10, long.class, "beginTime", false, "BEGIN_TIME");
    }

}
