/*
 * Maps BulletPoint objects to the BULLET_POINT table through greenDAO, with a numeric id as the
 * primary key. A property's ordinal is its column position in createTable, its cursor offset in
 * readEntity, and one less than its bind index in bindValues. The key here is SQLite's row id, so
 * an entity inserted without an id receives the id the database picks. No relations are resolved:
 * parentId and outlinerId are plain columns.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BULLET_POINT".
*/
public class BulletPointDao extends AbstractDao<BulletPoint, Long> {

    public static final String TABLENAME = "BULLET_POINT";

    /**
     * Properties of entity BulletPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks Id as the primary key, and it is the only property with that flag.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Desc = new Property(2, String.class, "desc", false, "DESC");
        public final static Property Expand = new Property(3, Boolean.class, "expand", false, "EXPAND");
        /**
         * Position is a Double stored in a REAL column, so its values need not be whole numbers.
         */
        public final static Property Position = new Property(4, Double.class, "position", false, "POSITION");
        public final static Property Extra = new Property(5, String.class, "extra", false, "EXTRA");
        /**
         * ParentId is a plain column, not a resolved relation; no foreign key ties it to another
         * row.
         */
        public final static Property ParentId = new Property(6, Long.class, "parentId", false, "PARENT_ID");
        public final static Property Created_at_utc = new Property(7, Long.class, "created_at_utc", false, "CREATED_AT_UTC");
        public final static Property Updated_at_utc = new Property(8, Long.class, "updated_at_utc", false, "UPDATED_AT_UTC");
        public final static Property Contributor_id = new Property(9, Integer.class, "contributor_id", false, "CONTRIBUTOR_ID");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        public final static Property OutlinerId = new Property(11, Long.class, "outlinerId", false, "OUTLINER_ID");
    };


    public BulletPointDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is only passed on to the base class; no attachEntity override hands it to
     * entities.
     */
    public BulletPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes ID an alias of SQLite's row id, so a row inserted with a NULL
        // id gets a new id assigned. EXPAND holds 1 or 0, and POSITION is REAL.
        db.execSQL("CREATE TABLE " + constraint + "\"BULLET_POINT\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"DESC\" TEXT," + // 2: desc
                "\"EXPAND\" INTEGER," + // 3: expand
                "\"POSITION\" REAL," + // 4: position
                "\"EXTRA\" TEXT," + // 5: extra
                "\"PARENT_ID\" INTEGER," + // 6: parentId
                "\"CREATED_AT_UTC\" INTEGER," + // 7: created_at_utc
                "\"UPDATED_AT_UTC\" INTEGER," + // 8: updated_at_utc
                "\"CONTRIBUTOR_ID\" INTEGER," + // 9: contributor_id
                "\"STATUS\" INTEGER," + // 10: status
                "\"OUTLINER_ID\" INTEGER);"); // 11: outlinerId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping deletes every stored bullet point; with ifExists false and no table, execSQL
        // throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BULLET_POINT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BulletPoint entity) {
        // Bindings from the previous entity are cleared, so a null field is written as NULL rather
        // than a stale value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so on insert SQLite picks the id and updateKeyAfterInsert
            // copies it back.
            stmt.bindLong(1, id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
 
        Boolean expand = entity.getExpand();
        if (expand != null) {
            // True is stored as 1 and false as 0; readEntity maps any non-zero value back to true.
            stmt.bindLong(4, expand ? 1L: 0L);
        }
 
        Double position = entity.getPosition();
        if (position != null) {
            // Bound with bindDouble, so a fractional value such as 1.5 keeps its fraction.
            stmt.bindDouble(5, position);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(6, extra);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(7, parentId);
        }
 
        Long created_at_utc = entity.getCreated_at_utc();
        if (created_at_utc != null) {
            stmt.bindLong(8, created_at_utc);
        }
 
        Long updated_at_utc = entity.getUpdated_at_utc();
        if (updated_at_utc != null) {
            stmt.bindLong(9, updated_at_utc);
        }
 
        Integer contributor_id = entity.getContributor_id();
        if (contributor_id != null) {
            stmt.bindLong(10, contributor_id);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Long outlinerId = entity.getOutlinerId();
        if (outlinerId != null) {
            stmt.bindLong(12, outlinerId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0, so a NULL id there reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BulletPoint readEntity(Cursor cursor, int offset) {
        // isNull guards each getter, so a NULL number column becomes a null field rather than 0.
        // EXPAND is read with getShort and compared to 0, which gives true for 1 and false for 0.
        BulletPoint entity = new BulletPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // desc
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // expand
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // position
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // extra
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // parentId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // created_at_utc
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // updated_at_utc
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // contributor_id
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // outlinerId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BulletPoint entity, int offset) {
        // Overwrites every field of an existing entity with the row's values, using the same
        // column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExpand(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setExtra(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setParentId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCreated_at_utc(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUpdated_at_utc(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setContributor_id(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setOutlinerId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BulletPoint entity, long rowId) {
        // Writes the new row id into the entity. Inserting a point with a null id into a table
        // whose largest id is 41 usually yields 42, and getId then returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BulletPoint entity) {
        if(entity != null) {
            // Returns null for a null entity or for one that still has no id.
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
