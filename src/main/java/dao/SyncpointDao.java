/*
 * Maps Syncpoint objects to the two-column SYNCPOINT table, a Long id and a syncpoint text,
 * through greenDAO's AbstractDao. The id is bound at index 1 and read at offset, and the text is
 * bound at index 2 and read at offset+1. ID is an INTEGER PRIMARY KEY, so SQLite assigns it as the
 * rowid when it is left null, and updateKeyAfterInsert copies that value back into the entity.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SYNCPOINT".
*/
public class SyncpointDao extends AbstractDao<Syncpoint, Long> {

    public static final String TABLENAME = "SYNCPOINT";

    /**
     * Properties of entity Syncpoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Syncpoint = new Property(1, String.class, "syncpoint", false, "SYNCPOINT");
    };


    public SyncpointDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed only to the base class; no reference is kept here.
     */
    public SyncpointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID carries no NOT NULL, so a null id on insert lets SQLite choose the next rowid as the
        // key.
        db.execSQL("CREATE TABLE " + constraint + "\"SYNCPOINT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SYNCPOINT\" TEXT);"); // 1: syncpoint
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYNCPOINT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Syncpoint entity) {
        // Clearing first leaves any null field bound as NULL rather than holding a value from an
        // earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String syncpoint = entity.getSyncpoint();
        if (syncpoint != null) {
            stmt.bindString(2, syncpoint);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Syncpoint readEntity(Cursor cursor, int offset) {
        // Both columns go through isNull, so a NULL id or syncpoint text comes back as a Java
        // null.
        Syncpoint entity = new Syncpoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // syncpoint
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Syncpoint entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSyncpoint(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Syncpoint entity, long rowId) {
        // For example, a Syncpoint inserted with a null id and assigned rowid 1 gets setId(1)
        // here, and 1 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Syncpoint entity) {
        if(entity != null) {
            // A null entity, or one whose id is still null, yields a null key.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
