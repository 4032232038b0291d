package com.garsalor.diigomodule.database.greenDao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 16): knows all DAOs.
 * The create and register lists must name the same DAO classes; a DAO left out of registration
 * makes DaoSession's config lookup return null.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper. DaoUpdateHelper.onUpgrade brings databases up to version 15
     * forward; a fresh database gets every table from createAllTables.
     */
    public static final int SCHEMA_VERSION = 16;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ItemDao.createTable(db, ifNotExists);
        AnnotationDao.createTable(db, ifNotExists);
        OutlinerDao.createTable(db, ifNotExists);
        OutlinerActionDao.createTable(db, ifNotExists);
        BulletPointDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        SyncpointDao.createTable(db, ifNotExists);
        PayPlanDao.createTable(db, ifNotExists);
        TeamDao.createTable(db, ifNotExists);
        DeleteItemDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ItemDao.class);
        registerDaoClass(AnnotationDao.class);
        registerDaoClass(OutlinerDao.class);
        registerDaoClass(OutlinerActionDao.class);
        registerDaoClass(BulletPointDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(SyncpointDao.class);
        registerDaoClass(PayPlanDao.class);
        registerDaoClass(TeamDao.class);
        registerDaoClass(DeleteItemDao.class);
    }

    /**
     * The default Session scope returns the same object for the same key within this session until
     * clear() is called.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}; upgrades are
     * left to subclasses.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false: onCreate runs only for a database that has no tables yet.
            createAllTables(db, false);
        }
    }

}
