/*
 * Maps Team objects to rows of the TEAM table and back for greenDAO's AbstractDao. The four
 * columns follow one order through Properties, createTable, the bind indices (ordinal plus one)
 * and the cursor positions (offset plus ordinal), so any change to the columns must be made in all
 * of them. GROUP_ID is an INTEGER PRIMARY KEY: a team inserted without a group id gets a rowid
 * from SQLite, and updateKeyAfterInsert copies it into the entity.
 */
package com.garsalor.diigomodule.database.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garsalor.diigomodule.database.model.Team;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEAM".
*/
public class TeamDao extends AbstractDao<Team, Long> {

    public static final String TABLENAME = "TEAM";

    /**
     * Properties of entity Team.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; the other three properties are plain text
         * columns.
         */
        public final static Property Group_id = new Property(0, Long.class, "group_id", true, "GROUP_ID");
        public final static Property Group_name = new Property(1, String.class, "group_name", false, "GROUP_NAME");
        public final static Property Display_name = new Property(2, String.class, "display_name", false, "DISPLAY_NAME");
        public final static Property Group_type = new Property(3, String.class, "group_type", false, "GROUP_TYPE");
    }


    public TeamDao(DaoConfig config) {
        super(config);
    }
    
    public TeamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, SQLite raises an error if TEAM already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEAM\" (" +
                "\"GROUP_ID\" INTEGER PRIMARY KEY ," + // 0: group_id
                "\"GROUP_NAME\" TEXT," + // 1: group_name
                "\"DISPLAY_NAME\" TEXT," + // 2: display_name
                "\"GROUP_TYPE\" TEXT);"); // 3: group_type
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Team entity) {
        // The statement is reused between entities, so earlier bindings are cleared before this
        // entity's values go in; a null field then binds as NULL.
        stmt.clearBindings();
 
        Long group_id = entity.getGroup_id();
        // With no group id the key stays NULL, and SQLite assigns the next rowid on insert.
        if (group_id != null) {
            stmt.bindLong(1, group_id);
        }
 
        String group_name = entity.getGroup_name();
        if (group_name != null) {
            stmt.bindString(2, group_name);
        }
 
        String display_name = entity.getDisplay_name();
        if (display_name != null) {
            stmt.bindString(3, display_name);
        }
 
        String group_type = entity.getGroup_type();
        if (group_type != null) {
            // Index 4 is group_type's ordinal 3 plus one.
            stmt.bindString(4, group_type);
        }
    }

    /**
     * Must bind exactly as the DatabaseStatement overload above does, so both paths write the same
     * row.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Team entity) {
        stmt.clearBindings();
 
        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(1, group_id);
        }
 
        String group_name = entity.getGroup_name();
        if (group_name != null) {
            stmt.bindString(2, group_name);
        }
 
        String display_name = entity.getDisplay_name();
        if (display_name != null) {
            stmt.bindString(3, display_name);
        }
 
        String group_type = entity.getGroup_type();
        if (group_type != null) {
            stmt.bindString(4, group_type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Team readEntity(Cursor cursor, int offset) {
        // A NULL column gives a null field, so a row saved with no display name reads back with
        // getDisplay_name() returning null.
        Team entity = new Team(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // group_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // group_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // display_name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // group_type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Team entity, int offset) {
        // Overwrites every field of the given Team, including with nulls.
        entity.setGroup_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroup_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplay_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroup_type(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Team entity, long rowId) {
        // GROUP_ID aliases the rowid, so the rowId returned by the insert is the team's group id:
        // a rowid of 12 sets group_id to 12.
        entity.setGroup_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Team entity) {
        if(entity != null) {
            return entity.getGroup_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Team entity) {
        // entity must not be null here, unlike in getKey.
        return entity.getGroup_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
