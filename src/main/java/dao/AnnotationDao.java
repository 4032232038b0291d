/*
 * Maps Annotation objects to the ANNOTATION table through greenDAO, with annMD5 as the string
 * primary key. A property's ordinal is its column position in createTable, its cursor offset in
 * both readEntity methods, and one less than its bind index in bindValues, so these must change
 * together. attachEntity hands this DAO's session to entities, which Annotation.getItem needs.
 * _queryItem_Annotaions gives Item its annotation list by matching the URL column.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "ANNOTATION".
*/
public class AnnotationDao extends AbstractDao<Annotation, String> {

    public static final String TABLENAME = "ANNOTATION";

    /**
     * Properties of entity Annotation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run from 0 to 11 with no gaps; the fourth argument marks the primary key and is
         * true only for AnnMD5.
         */
        public final static Property AnnId = new Property(0, Long.class, "annId", false, "ANN_ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Extra = new Property(2, String.class, "extra", false, "EXTRA");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property AnnMD5 = new Property(4, String.class, "annMD5", true, "ANN_MD5");
        public final static Property Createtime = new Property(5, Long.class, "createtime", false, "CREATETIME");
        public final static Property UpdateTime = new Property(6, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property InlineContent = new Property(7, String.class, "inlineContent", false, "INLINE_CONTENT");
        public final static Property UserId = new Property(8, Integer.class, "userId", false, "USER_ID");
        public final static Property ActionId = new Property(9, Integer.class, "actionId", false, "ACTION_ID");
        public final static Property IsJobCancel = new Property(10, Boolean.class, "isJobCancel", false, "IS_JOB_CANCEL");
        public final static Property Url = new Property(11, String.class, "url", false, "URL");
    };

    private DaoSession daoSession;

    private Query<Annotation> item_AnnotaionsQuery;

    public AnnotationDao(DaoConfig config) {
        super(config);
    }
    
    public AnnotationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table leaves the
        // table untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ANN_MD5 is a TEXT primary key declared NOT NULL, so every stored annotation needs an
        // md5, and an insert whose md5 is already present conflicts with the existing row.
        // Booleans go into an INTEGER column as 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"ANNOTATION\" (" + //
                "\"ANN_ID\" INTEGER," + // 0: annId
                "\"TYPE\" INTEGER," + // 1: type
                "\"EXTRA\" TEXT," + // 2: extra
                "\"CONTENT\" TEXT," + // 3: content
                "\"ANN_MD5\" TEXT PRIMARY KEY NOT NULL ," + // 4: annMD5
                "\"CREATETIME\" INTEGER," + // 5: createtime
                "\"UPDATE_TIME\" INTEGER," + // 6: updateTime
                "\"INLINE_CONTENT\" TEXT," + // 7: inlineContent
                "\"USER_ID\" INTEGER," + // 8: userId
                "\"ACTION_ID\" INTEGER," + // 9: actionId
                "\"IS_JOB_CANCEL\" INTEGER," + // 10: isJobCancel
                "\"URL\" TEXT);"); // 11: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping removes all stored annotations; with ifExists false, a missing table makes
        // execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANNOTATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Annotation entity) {
        // The statement is reused between entities, so old values are cleared first; any field
        // left null below is then written as SQL NULL.
        stmt.clearBindings();
 
        Long annId = entity.getAnnId();
        if (annId != null) {
            // SQLite bind indexes start at 1, so each column is bound at its ordinal plus one; for
            // example, annId has ordinal 0 and goes to index 1.
            stmt.bindLong(1, annId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(3, extra);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String annMD5 = entity.getAnnMD5();
        if (annMD5 != null) {
            // This is the key column, ordinal 4 bound at index 5; because ANN_MD5 is NOT NULL,
            // SQLite refuses an insert with a null annMD5.
            stmt.bindString(5, annMD5);
        }
 
        Long createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(6, createtime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime);
        }
 
        String inlineContent = entity.getInlineContent();
        if (inlineContent != null) {
            stmt.bindString(8, inlineContent);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(9, userId);
        }
 
        Integer actionId = entity.getActionId();
        if (actionId != null) {
            stmt.bindLong(10, actionId);
        }
 
        Boolean isJobCancel = entity.getIsJobCancel();
        if (isJobCancel != null) {
            // Stored as 1 for true and 0 for false; readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(11, isJobCancel ? 1L: 0L);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(12, url);
        }
    }

    @Override
    protected void attachEntity(Annotation entity) {
        super.attachEntity(entity);
        // Gives each attached entity this DAO's session so getItem can work. With the one-argument
        // constructor, daoSession stays null, so getItem on those entities throws.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits at column 4, not 0, because annMD5 is the fifth property; offset shifts
        // every index when this entity's columns start later in the cursor.
        return cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public Annotation readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL number column becomes a null field
        // instead of 0.
        Annotation entity = new Annotation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // annId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // extra
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // annMD5
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // createtime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // updateTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // inlineContent
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // userId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // actionId
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isJobCancel
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Annotation entity, int offset) {
        // Refreshes an existing object in place, using the same column order as the
        // constructor-based readEntity.
        entity.setAnnId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setExtra(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAnnMD5(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatetime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setInlineContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserId(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setActionId(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIsJobCancel(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Annotation entity, long rowId) {
        // The row id that SQLite returns is ignored, because the key is the text annMD5 the entity
        // already had, not the row id.
        return entity.getAnnMD5();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Annotation entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getAnnMD5();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "annotaions" to-many relationship of Item. */
    public List<Annotation> _queryItem_Annotaions(String url) {
        // The query is built once and shared by all calls; the lock keeps two first callers from
        // both building it.
        synchronized (this) {
            if (item_AnnotaionsQuery == null) {
                QueryBuilder<Annotation> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real url is filled in on each call
                // below.
                queryBuilder.where(Properties.Url.eq(null));
                item_AnnotaionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here does not
        // change the url that another thread is using.
        Query<Annotation> query = item_AnnotaionsQuery.forCurrentThread();
        query.setParameter(0, url);
        // Returns every annotation whose URL column equals url, read fresh on each call; Item
        // keeps the list it gets.
        return query.list();
    }

}
