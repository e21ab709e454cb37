/*
 * Opens the app's greenDAO database under DATABASE_NAME and handles schema upgrades by running
 * MigrationHelper over FileBeanDao's table. The three-argument constructor ignores its name
 * argument and uses DATABASE_NAME. onCreate only defers to the generated schema helper.
 */
package com.solvifen.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.solvifen.alaya.bean.BeanDaoMaster;
import com.solvifen.alaya.bean.FileBeanDao;

import org.greenrobot.greendao.database.Database;

public class AppDatabaseHelper extends BeanDaoMaster.SchemaHelper {

    public static final String DATABASE_NAME = "solo.db";

    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME);
    }

    public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory);
    }

    /**
     * 首次创建执行
     *
     * @param db
     */
    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // MigrationHelper calls back here to drop and recreate every table known to BeanDaoMaster;
        // only FileBeanDao is passed to it for migration.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                BeanDaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                BeanDaoMaster.dropAllTables(db, ifExists);
            }
        }, FileBeanDao.class);
    }
}
