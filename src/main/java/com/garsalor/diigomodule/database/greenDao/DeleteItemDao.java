/*
 * Maps DeleteItem objects to the three-column DELETE_ITEM table. The server_id column is the
 * primary key. Binding, reading and Properties share the same column order: server_id, link_id,
 * type.
 */
package com.garsalor.diigomodule.database.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garsalor.diigomodule.database.model.DeleteItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DELETE_ITEM".
*/
public class DeleteItemDao extends AbstractDao<DeleteItem, Long> {

    public static final String TABLENAME = "DELETE_ITEM";

    /**
     * Properties of entity DeleteItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * server_id is the primary key, so it is also the table's INTEGER PRIMARY KEY (the rowid)
         * and must be unique among rows.
         */
        public final static Property Server_id = new Property(0, Long.class, "server_id", true, "SERVER_ID");
        public final static Property Link_id = new Property(1, Long.class, "link_id", false, "LINK_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
    }


    public DeleteItemDao(DaoConfig config) {
        super(config);
    }
    
    public DeleteItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes repeated creation harmless when ifNotExists is true; with false, an
        // existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DELETE_ITEM\" (" +
                "\"SERVER_ID\" INTEGER PRIMARY KEY ," + // 0: server_id
                "\"LINK_ID\" INTEGER," + // 1: link_id
                "\"TYPE\" TEXT);"); // 2: type
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeleteItem entity) {
        // Resets all three parameters to NULL, so a field skipped because it is null does not keep
        // the previous entity's value.
        stmt.clearBindings();
 
        Long server_id = entity.getServer_id();
        // A null server_id is left unbound, so SQLite assigns a rowid on insert, and
        // updateKeyAfterInsert stores it as server_id.
        if (server_id != null) {
            stmt.bindLong(1, server_id);
        }
 
        Long link_id = entity.getLink_id();
        if (link_id != null) {
            stmt.bindLong(2, link_id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeleteItem entity) {
        stmt.clearBindings();
 
        Long server_id = entity.getServer_id();
        if (server_id != null) {
            stmt.bindLong(1, server_id);
        }
 
        Long link_id = entity.getLink_id();
        if (link_id != null) {
            stmt.bindLong(2, link_id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0; NULL gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeleteItem readEntity(Cursor cursor, int offset) {
        // Columns are read at offset, offset+1 and offset+2; a NULL column becomes null in the
        // matching field.
        DeleteItem entity = new DeleteItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // server_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // link_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeleteItem entity, int offset) {
        entity.setServer_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLink_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DeleteItem entity, long rowId) {
        // An explicit server_id is stored as the rowid, so it comes back unchanged here. Only a
        // null one is replaced by the value SQLite chose.
        entity.setServer_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeleteItem entity) {
        if(entity != null) {
            return entity.getServer_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeleteItem entity) {
        // The entity must not be null here, unlike in getKey.
        return entity.getServer_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
