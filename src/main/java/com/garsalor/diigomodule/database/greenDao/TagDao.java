/*
 * Maps Tag objects to rows of the TAG table and back for greenDAO's AbstractDao. Unlike the
 * numeric-key DAOs, the key is the tag's name, a TEXT PRIMARY KEY NOT NULL, so SQLite never
 * assigns it and the name must be set before insert. The Properties ordinals, the createTable
 * column order, the bind indices (ordinal plus one) and the cursor positions (offset plus ordinal)
 * must stay in step.
 */
package com.garsalor.diigomodule.database.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garsalor.diigomodule.database.model.Tag;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TAG".
*/
public class TagDao extends AbstractDao<Tag, String> {

    public static final String TABLENAME = "TAG";

    /**
     * Properties of entity Tag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Count = new Property(1, Integer.class, "count", false, "COUNT");
        public final static Property Letter = new Property(2, String.class, "letter", false, "LETTER");
    }


    public TagDao(DaoConfig config) {
        super(config);
    }
    
    public TagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because NAME is NOT NULL, inserting a Tag whose name is null fails with a constraint
        // error. A plain insert of a second row with the same name also fails, since the key is
        // unique.
        db.execSQL("CREATE TABLE " + constraint + "\"TAG\" (" +
                "\"NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "\"COUNT\" INTEGER," + // 1: count
                "\"LETTER\" TEXT);"); // 2: letter
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Tag entity) {
        // Clearing first keeps a null count or letter from taking on the previous entity's value
        // on this reused statement.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(2, count);
        }
 
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(3, letter);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Tag entity) {
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(2, count);
        }
 
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(3, letter);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Tag readEntity(Cursor cursor, int offset) {
        // NULL columns give null fields, so a tag row with no COUNT reads back with a null count,
        // not 0.
        Tag entity = new Tag(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // count
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // letter
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Tag entity, int offset) {
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLetter(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Tag entity, long rowId) {
        // rowId is ignored. A TEXT key is not the rowid, so the name the entity already holds is
        // the key and nothing is written back.
        return entity.getName();
    }
    
    @Override
    public String getKey(Tag entity) {
        if(entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Tag entity) {
        // entity must not be null here, unlike in getKey.
        return entity.getName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
