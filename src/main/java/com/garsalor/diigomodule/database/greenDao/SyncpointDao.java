/*
 * Maps Syncpoint objects, an id and one text value, to rows of the SYNCPOINT table and back for
 * greenDAO's AbstractDao. As in the other DAOs, the Properties ordinals, the column order in
 * createTable, the bind indices (ordinal plus one) and the cursor positions (offset plus ordinal)
 * must agree. ID is an INTEGER PRIMARY KEY, so an insert without an id gets a rowid from SQLite,
 * which updateKeyAfterInsert copies into the entity.
 */
package com.garsalor.diigomodule.database.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garsalor.diigomodule.database.model.Syncpoint;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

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
    }


    public SyncpointDao(DaoConfig config) {
        super(config);
    }
    
    public SyncpointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID comes before SYNCPOINT to match ordinals 0 and 1; reads and binds go by this
        // position.
        db.execSQL("CREATE TABLE " + constraint + "\"SYNCPOINT\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SYNCPOINT\" TEXT);"); // 1: syncpoint
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Syncpoint entity) {
        // Clears values left from the previous entity on this reused statement, so a null field is
        // written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String syncpoint = entity.getSyncpoint();
        if (syncpoint != null) {
            // A null syncpoint stays unbound and is stored as NULL.
            stmt.bindString(2, syncpoint);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Syncpoint entity) {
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

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Syncpoint readEntity(Cursor cursor, int offset) {
        // A NULL column gives a null field, so a row with no syncpoint text reads back with
        // getSyncpoint() returning null.
        Syncpoint entity = new Syncpoint(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // syncpoint
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Syncpoint entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSyncpoint(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Syncpoint entity, long rowId) {
        // In an INTEGER PRIMARY KEY table the rowId equals the key, so it is written into the
        // entity as its id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Syncpoint entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Syncpoint entity) {
        // entity must not be null here, unlike in getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
