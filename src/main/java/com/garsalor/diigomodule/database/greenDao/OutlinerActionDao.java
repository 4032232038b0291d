/*
 * Maps OutlinerAction objects to rows of the SQLite table OUTLINER_ACTION through greenDAO's
 * AbstractDao, keyed by a Long action_id. The bindValues overloads write the five fields to
 * parameters 1 to 5, and the readEntity methods read them back from columns offset to offset + 4.
 * Both must follow the Properties ordinals and the CREATE TABLE order. The key can come from
 * SQLite: an action inserted without an id gets the new row id written back by
 * updateKeyAfterInsert.
 */
package com.garsalor.diigomodule.database.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garsalor.diigomodule.database.model.OutlinerAction;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "OUTLINER_ACTION".
*/
public class OutlinerActionDao extends AbstractDao<OutlinerAction, Long> {

    public static final String TABLENAME = "OUTLINER_ACTION";

    /**
     * Properties of entity OutlinerAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Action_id is the only property flagged as primary key. Ordinals 0 to 4 equal the cursor
         * offsets and are one below the bind indexes.
         */
        public final static Property Action_id = new Property(0, Long.class, "action_id", true, "ACTION_ID");
        public final static Property Outliner_id = new Property(1, Integer.class, "outliner_id", false, "OUTLINER_ID");
        public final static Property Contributor_id = new Property(2, Integer.class, "contributor_id", false, "CONTRIBUTOR_ID");
        public final static Property Status = new Property(3, Integer.class, "status", false, "STATUS");
        public final static Property Data = new Property(4, String.class, "data", false, "DATA");
    }


    public OutlinerActionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed only to the base class. This DAO keeps no session field and does not
     * override attachEntity.
     */
    public OutlinerActionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ACTION_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the rowid. Inserting
        // a NULL id lets SQLite pick one; in an empty table the first row gets 1.
        db.execSQL("CREATE TABLE " + constraint + "\"OUTLINER_ACTION\" (" +
                "\"ACTION_ID\" INTEGER PRIMARY KEY ," + // 0: action_id
                "\"OUTLINER_ID\" INTEGER," + // 1: outliner_id
                "\"CONTRIBUTOR_ID\" INTEGER," + // 2: contributor_id
                "\"STATUS\" INTEGER," + // 3: status
                "\"DATA\" TEXT);"); // 4: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OUTLINER_ACTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OutlinerAction entity) {
        // clearBindings sets all five parameters to NULL first. A null action_id is then inserted
        // as NULL and assigned by SQLite, and no value from a previously bound entity can carry
        // over.
        stmt.clearBindings();
 
        Long action_id = entity.getAction_id();
        if (action_id != null) {
            stmt.bindLong(1, action_id);
        }
 
        Integer outliner_id = entity.getOutliner_id();
        if (outliner_id != null) {
            stmt.bindLong(2, outliner_id);
        }
 
        Integer contributor_id = entity.getContributor_id();
        if (contributor_id != null) {
            stmt.bindLong(3, contributor_id);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; change both overloads
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OutlinerAction entity) {
        stmt.clearBindings();
 
        Long action_id = entity.getAction_id();
        if (action_id != null) {
            stmt.bindLong(1, action_id);
        }
 
        Integer outliner_id = entity.getOutliner_id();
        if (outliner_id != null) {
            stmt.bindLong(2, outliner_id);
        }
 
        Integer contributor_id = entity.getContributor_id();
        if (contributor_id != null) {
            stmt.bindLong(3, contributor_id);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(4, status);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(5, data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public OutlinerAction readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 4. The isNull checks turn NULL columns into null
        // fields; for example, a row with no STATUS gives getStatus() == null.
        OutlinerAction entity = new OutlinerAction(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // action_id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // outliner_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // contributor_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // data
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OutlinerAction entity, int offset) {
        entity.setAction_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOutliner_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setContributor_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /**
     * Copies SQLite's rowId into the entity and returns it as the key. After inserting an action
     * whose action_id was null, the object holds its assigned id, such as 1 for the first row of
     * an empty table. When the caller set the id, rowId equals it, because ACTION_ID is the rowid.
     */
    @Override
    protected final Long updateKeyAfterInsert(OutlinerAction entity, long rowId) {
        entity.setAction_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(OutlinerAction entity) {
        if(entity != null) {
            return entity.getAction_id();
        } else {
            return null;
        }
    }

    /**
     * True once action_id is set, either by the caller or by updateKeyAfterInsert after an insert.
     */
    @Override
    public boolean hasKey(OutlinerAction entity) {
        return entity.getAction_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

}
