/*
 * Maps DeleteItem objects to the three-column DELETE_ITEM table and back. Each Property's ordinal
 * sets both the statement bind index (ordinal + 1) and the cursor column (offset + ordinal), so
 * column order, bindValues and both readEntity methods must all change together. server_id is the
 * INTEGER PRIMARY KEY: inserting it as null lets SQLite pick the row id, which
 * updateKeyAfterInsert then writes back into the entity.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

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
         * The ordinal 0 and the true flag mark this as the primary-key property. The ordinals 0 to
         * 2 must match the column order in createTable.
         */
        public final static Property Server_id = new Property(0, Long.class, "server_id", true, "SERVER_ID");
        public final static Property Link_id = new Property(1, Long.class, "link_id", false, "LINK_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
    };


    public DeleteItemDao(DaoConfig config) {
        super(config);
    }
    
    public DeleteItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, creating a table that already exists does nothing instead of
        // throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring SERVER_ID as INTEGER PRIMARY KEY makes it an alias for SQLite's rowid, so
        // inserting a null key gets a new id.
        db.execSQL("CREATE TABLE " + constraint + "\"DELETE_ITEM\" (" + //
                "\"SERVER_ID\" INTEGER PRIMARY KEY ," + // 0: server_id
                "\"LINK_ID\" INTEGER," + // 1: link_id
                "\"TYPE\" TEXT);"); // 2: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DELETE_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeleteItem entity) {
        // The statement is reused between entities. Clearing it first means a field skipped below
        // is bound as NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        Long server_id = entity.getServer_id();
        if (server_id != null) {
            // Statement parameters start at 1, so column ordinal 0 binds at index 1.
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
        // offset is where this entity's columns begin in the cursor row. For example, with offset
        // 3 the key is read from column 3, link_id from column 4 and type from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeleteItem readEntity(Cursor cursor, int offset) {
        DeleteItem entity = new DeleteItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // server_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // link_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeleteItem entity, int offset) {
        // Refills an existing object field by field. Every field is overwritten, including with
        // null when the column is NULL.
        entity.setServer_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLink_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected Long updateKeyAfterInsert(DeleteItem entity, long rowId) {
        // Writes the row id that SQLite assigned back into the entity, so it now holds the key
        // used for later updates and cache lookups.
        entity.setServer_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeleteItem entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getServer_id();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows existing rows to be updated through this DAO.
        return true;
    }
    
}
