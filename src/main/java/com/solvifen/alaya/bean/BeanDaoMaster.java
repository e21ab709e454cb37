/*
 * greenDAO schema entry point: it registers FileBeanDao's config, creates or drops the FILE_BEAN
 * table, and opens sessions that share the master's database and config map. SchemaHelper wraps
 * the open helper so that a fresh database gets the table in onCreate.
 */
package com.solvifen.alaya.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class BeanDaoMaster extends AbstractDaoMaster {
    /**
     * Passed as the database version both to the master and to SchemaHelper's open helper.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        FileBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        FileBeanDao.dropTable(db, ifExists);
    }

    public BeanDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Fills daoConfigMap, from which every session clones its FileBeanDao config.
        registerDaoClass(FileBeanDao.class);
    }

    public BeanDaoSession newSession() {
        // Session scope caches loaded entities by key, so one session hands back the same object
        // for the same row.
        return new BeanDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public BeanDaoSession newSession(IdentityScopeType type) {
        return new BeanDaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}
     */
    public static abstract class SchemaHelper extends DatabaseOpenHelper {
        public SchemaHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public SchemaHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // With ifNotExists false, creating the table where it already exists is an SQL error.
            createAllTables(db, false);
        }
    }

}
