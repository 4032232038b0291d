/*
 * Builds the schema for ten entity tables and hands out sessions over one database.
 * createAllTables and dropAllTables call each DAO's static createTable or dropTable in turn.
 * OpenHelper runs the create step when Android first makes the database file. DevOpenHelper
 * answers a version change by dropping every table and recreating it, so all stored rows are lost.
 * A DaoMaster is built on an already open database and registers each DAO class; newSession then
 * passes that registry to every DaoSession it creates.
 */
package dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version. Raising it makes Android call onUpgrade
     * the next time an existing database is opened.
     */
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Tables are created one at a time. When ifNotExists is false, a table that already exists
        // makes execSQL throw, and the tables after it in this list are not created.
        ItemDao.createTable(db, ifNotExists);
        AnnotationDao.createTable(db, ifNotExists);
        ReadbilityDao.createTable(db, ifNotExists);
        OutlinerDao.createTable(db, ifNotExists);
        BulletPointDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        SyncpointDao.createTable(db, ifNotExists);
        PayPlanDao.createTable(db, ifNotExists);
        TeamDao.createTable(db, ifNotExists);
        DeleteItemDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a table that is already missing is skipped and does not stop the
        // drops that follow.
        ItemDao.dropTable(db, ifExists);
        AnnotationDao.dropTable(db, ifExists);
        ReadbilityDao.dropTable(db, ifExists);
        OutlinerDao.dropTable(db, ifExists);
        BulletPointDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        SyncpointDao.dropTable(db, ifExists);
        PayPlanDao.dropTable(db, ifExists);
        TeamDao.dropTable(db, ifExists);
        DeleteItemDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it gives no onUpgrade. A subclass has to decide what happens when
     * SCHEMA_VERSION changes.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because Android calls onCreate only for a brand-new database file,
            // where none of the tables can exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row is discarded. Then onCreate rebuilds the empty tables at the new version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Registering the DAO classes fills daoConfigMap, and DaoSession looks up each DAO's config in
     * that map by class.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ItemDao.class);
        registerDaoClass(AnnotationDao.class);
        registerDaoClass(ReadbilityDao.class);
        registerDaoClass(OutlinerDao.class);
        registerDaoClass(BulletPointDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(SyncpointDao.class);
        registerDaoClass(PayPlanDao.class);
        registerDaoClass(TeamDao.class);
        registerDaoClass(DeleteItemDao.class);
    }
    
    public DaoSession newSession() {
        // The Session scope caches loaded entities by key for the life of the returned session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
