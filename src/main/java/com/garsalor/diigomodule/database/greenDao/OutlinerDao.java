/*
 * Maps Outliner objects to the five-column OUTLINER table. The shared column order is id, title,
 * updateTime, action_id, isSelect. The Properties ordinals, the statement indices (ordinal+1) and
 * the cursor columns (offset+ordinal) all follow that order. New rows with a null id get their id
 * from SQLite's rowid through updateKeyAfterInsert.
 */
package com.garsalor.diigomodule.database.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garsalor.diigomodule.database.model.Outliner;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "OUTLINER".
*/
public class OutlinerDao extends AbstractDao<Outliner, Long> {

    public static final String TABLENAME = "OUTLINER";

    /**
     * Properties of entity Outliner.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property UpdateTime = new Property(2, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Action_id = new Property(3, Integer.class, "action_id", false, "ACTION_ID");
        /**
         * isSelect is a Boolean kept in an INTEGER column: 1 for true, 0 for false, NULL for null.
         */
        public final static Property IsSelect = new Property(4, Boolean.class, "isSelect", false, "IS_SELECT");
    }


    public OutlinerDao(DaoConfig config) {
        super(config);
    }
    
    public OutlinerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint gives plain CREATE TABLE, which fails if OUTLINER already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"OUTLINER\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"UPDATE_TIME\" INTEGER," + // 2: updateTime
                "\"ACTION_ID\" INTEGER," + // 3: action_id
                "\"IS_SELECT\" INTEGER);"); // 4: isSelect
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Outliner entity) {
        // Clearing first matters because null fields are skipped below. Without it, a reused
        // statement would carry the last entity's values into those columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(3, updateTime);
        }
 
        Integer action_id = entity.getAction_id();
        if (action_id != null) {
            stmt.bindLong(4, action_id);
        }
 
        Boolean isSelect = entity.getIsSelect();
        if (isSelect != null) {
            // true binds 1 and false binds 0; readEntity turns any nonzero value back into true.
            stmt.bindLong(5, isSelect ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Outliner entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(3, updateTime);
        }
 
        Integer action_id = entity.getAction_id();
        if (action_id != null) {
            stmt.bindLong(4, action_id);
        }
 
        Boolean isSelect = entity.getIsSelect();
        if (isSelect != null) {
            stmt.bindLong(5, isSelect ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Outliner readEntity(Cursor cursor, int offset) {
        // With offset 0, the columns are read in order from 0 to 4. A larger offset shifts all
        // five reads by the same amount.
        Outliner entity = new Outliner(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // updateTime
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // action_id
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // isSelect
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Outliner entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAction_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // Reading with getShort and comparing to 0 turns the stored 1 or 0 back into a Boolean;
        // NULL stays null.
        entity.setIsSelect(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Outliner entity, long rowId) {
        // For example, an Outliner inserted with a null id that SQLite stores at rowid 12 leaves
        // here with id 12.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Outliner entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Outliner entity) {
        // Needs a non-null entity; a null one fails on the getId call.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets loaded Outliner objects be updated and refreshed in place through
        // readEntity(cursor, entity, offset).
        return true;
    }
    
}
