/*
 * greenDAO mapping between FileBean and the FILE_BEAN table. Properties fixes each field's column
 * and position, createTable and dropTable manage the table, the two bindValues overloads write an
 * entity into an insert or update statement, and the readEntity methods copy a cursor row back
 * through FileBean's setters. Five things follow one shared sequence: the column order in
 * createTable, the Property ordinals, the bind indexes, the cursor offsets and the parcel order. A
 * new field has to be added at the same place in each.
 */
package com.solvifen.alaya.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "FILE_BEAN".
 */
public class FileBeanDao extends AbstractDao<FileBean, Long> {

    /**
     * The table name, matching the one written into the SQL below.
     */
    public static final String TABLENAME = "FILE_BEAN";

    /**
     * Properties of entity FileBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position that readEntity uses, and the id maps to
         * SQLite's "_id" column. The bind index is one higher: FileName at 1 binds at 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property Size = new Property(3, String.class, "size", false, "SIZE");
        public final static Property CreateTime = new Property(4, String.class, "createTime", false, "CREATE_TIME");
        public final static Property CreateTimeLong = new Property(5, long.class, "createTimeLong", false, "CREATE_TIME_LONG");
        public final static Property Duration = new Property(6, long.class, "duration", false, "DURATION");
        public final static Property CoverPath = new Property(7, String.class, "coverPath", false, "COVER_PATH");
        public final static Property FrameSize = new Property(8, int.class, "frameSize", false, "FRAME_SIZE");
        public final static Property FileType = new Property(9, int.class, "fileType", false, "FILE_TYPE");
        public final static Property CallRecordCount = new Property(10, int.class, "callRecordCount", false, "CALL_RECORD_COUNT");
        public final static Property Video = new Property(11, boolean.class, "video", false, "VIDEO");
        public final static Property RecognitionLanguage = new Property(12, int.class, "recognitionLanguage", false, "RECOGNITION_LANGUAGE");
        public final static Property RecordMode = new Property(13, int.class, "recordMode", false, "RECORD_MODE");
    }


    public FileBeanDao(DaoConfig config) {
        super(config);
    }

    public FileBeanDao(DaoConfig config, BeanDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a second create is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns, while object fields may hold NULL. AUTOINCREMENT
        // lets an insert with no id get a fresh key.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"FILE_PATH\" TEXT," + // 2: filePath
                "\"SIZE\" TEXT," + // 3: size
                "\"CREATE_TIME\" TEXT," + // 4: createTime
                "\"CREATE_TIME_LONG\" INTEGER NOT NULL ," + // 5: createTimeLong
                "\"DURATION\" INTEGER NOT NULL ," + // 6: duration
                "\"COVER_PATH\" TEXT," + // 7: coverPath
                "\"FRAME_SIZE\" INTEGER NOT NULL ," + // 8: frameSize
                "\"FILE_TYPE\" INTEGER NOT NULL ," + // 9: fileType
                "\"CALL_RECORD_COUNT\" INTEGER NOT NULL ," + // 10: callRecordCount
                "\"VIDEO\" INTEGER NOT NULL ," + // 11: video
                "\"RECOGNITION_LANGUAGE\" INTEGER NOT NULL ," + // 12: recognitionLanguage
                "\"RECORD_MODE\" INTEGER NOT NULL );"); // 13: recordMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, the drop succeeds even when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileBean entity) {
        // The statement is reused between entities, and null strings and ids are left unbound.
        // Clearing first makes those columns NULL instead of keeping the previous entity's values.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so on insert SQLite chooses the key, which
            // updateKeyAfterInsert then copies back into the entity.
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getFileName());
        bindString(stmt, 3, entity.getFilePath());
        bindString(stmt, 4, entity.getSize());
        bindString(stmt, 5, entity.getCreateTime());
        stmt.bindLong(6, entity.getCreateTimeLong());
        stmt.bindLong(7, entity.getDuration());
        bindString(stmt, 8, entity.getCoverPath());
        stmt.bindLong(9, entity.getFrameSize());
        stmt.bindLong(10, entity.getFileType());
        stmt.bindLong(11, entity.getCallRecordCount());
        // The boolean is stored as the integer 1 or 0.
        stmt.bindLong(12, entity.isVideo() ? 1L: 0L);
        stmt.bindLong(13, entity.getRecognitionLanguage());
        stmt.bindLong(14, entity.getRecordMode());
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        // A null string stays unbound, which after clearBindings writes NULL.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindString(stmt, 2, entity.getFileName());
        bindString(stmt, 3, entity.getFilePath());
        bindString(stmt, 4, entity.getSize());
        bindString(stmt, 5, entity.getCreateTime());
        stmt.bindLong(6, entity.getCreateTimeLong());
        stmt.bindLong(7, entity.getDuration());
        bindString(stmt, 8, entity.getCoverPath());
        stmt.bindLong(9, entity.getFrameSize());
        stmt.bindLong(10, entity.getFileType());
        stmt.bindLong(11, entity.getCallRecordCount());
        stmt.bindLong(12, entity.isVideo() ? 1L: 0L);
        stmt.bindLong(13, entity.getRecognitionLanguage());
        stmt.bindLong(14, entity.getRecordMode());
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the entity's first column, and NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileBean readEntity(Cursor cursor, int offset) {
        // Builds an empty FileBean and fills it through the overload below.
        FileBean entity = new FileBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileBean entity, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code reads
        // rows that begin later. For example, at offset 5 the file name is column 6.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Nullable text columns turn NULL into null, while the NOT NULL columns below are read
        // directly.
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateTimeLong(cursor.getLong(offset + 5));
        entity.setDuration(cursor.getLong(offset + 6));
        entity.setCoverPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFrameSize(cursor.getInt(offset + 8));
        entity.setFileType(cursor.getInt(offset + 9));
        entity.setCallRecordCount(cursor.getInt(offset + 10));
        // Any nonzero stored integer reads as true. durationStr is not read, so it keeps whatever
        // value the entity already had.
        entity.setVideo(cursor.getShort(offset + 11) != 0);
        entity.setRecognitionLanguage(cursor.getInt(offset + 12));
        entity.setRecordMode(cursor.getInt(offset + 13));
     }

    @Override
    protected final Long updateKeyAfterInsert(FileBean entity, long rowId) {
        // Copies the new row id into the entity, so later updates and deletes find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileBean entity) {
        // A null entity gives a null key rather than throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FileBean entity) {
        // True whenever id is set, as it is after an insert or a load.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
