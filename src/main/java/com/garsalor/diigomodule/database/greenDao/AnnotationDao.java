/*
 * greenDAO mapping between Annotation entities and the ANNOTATION table, keyed by the annMD5
 * string rather than a row id. Each property's ordinal is also its column position: bindValues
 * binds it at ordinal + 1 and readEntity reads it at offset + ordinal. The Properties list,
 * createTable, both bindValues and both readEntity must therefore change together. Entities it
 * attaches receive the DaoSession, and _queryItem_Annotaions serves an Item's annotations by
 * matching the URL column.
 */
package com.garsalor.diigomodule.database.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garsalor.diigomodule.database.model.Annotation;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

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
         * The only property flagged as primary key; its ordinal 0 is why readKey reads column
         * offset + 0.
         */
        public final static Property AnnMD5 = new Property(0, String.class, "annMD5", true, "ANN_MD5");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Extra = new Property(2, String.class, "extra", false, "EXTRA");
        public final static Property InlineContent = new Property(3, String.class, "inlineContent", false, "INLINE_CONTENT");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property AnnId = new Property(5, Long.class, "annId", false, "ANN_ID");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property Createtime = new Property(7, Long.class, "createtime", false, "CREATETIME");
        public final static Property UpdateTime = new Property(8, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property UserId = new Property(9, Integer.class, "userId", false, "USER_ID");
        public final static Property ActionId = new Property(10, Integer.class, "actionId", false, "ACTION_ID");
        /**
         * Boolean kept as an INTEGER column: bound as 1 or 0 and read back as true for any nonzero
         * value.
         */
        public final static Property IsJobCancel = new Property(11, Boolean.class, "isJobCancel", false, "IS_JOB_CANCEL");
    }

    /**
     * Handed to every attached entity, so Annotation.getItem can load the owning Item.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first _queryItem_Annotaions call and reused afterwards.
     */
    private Query<Annotation> item_AnnotaionsQuery;


    /**
     * Without a session, attachEntity hands entities a null session.
     */
    public AnnotationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor stores the session that attachEntity passes on.
     */
    public AnnotationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table instead of failing with
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ANNOTATION\" (" +
                "\"ANN_MD5\" TEXT PRIMARY KEY NOT NULL ," + // 0: annMD5
                "\"CONTENT\" TEXT," + // 1: content
                "\"EXTRA\" TEXT," + // 2: extra
                "\"INLINE_CONTENT\" TEXT," + // 3: inlineContent
                // URL holds the owning Item's url; Item.getAnnotaions selects by it.
                "\"URL\" TEXT," + // 4: url
                "\"ANN_ID\" INTEGER," + // 5: annId
                "\"TYPE\" INTEGER," + // 6: type
                "\"CREATETIME\" INTEGER," + // 7: createtime
                "\"UPDATE_TIME\" INTEGER," + // 8: updateTime
                "\"USER_ID\" INTEGER," + // 9: userId
                "\"ACTION_ID\" INTEGER," + // 10: actionId
                "\"IS_JOB_CANCEL\" INTEGER);"); // 11: isJobCancel
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Annotation entity) {
        // Earlier bindings are cleared first, so a null field is left unbound and stored as NULL
        // rather than keeping a previous entity's value.
        stmt.clearBindings();
 
        String annMD5 = entity.getAnnMD5();
        if (annMD5 != null) {
            // Bind indexes are 1-based: annMD5, ordinal 0, binds at 1, and so on up to isJobCancel
            // at 12.
            stmt.bindString(1, annMD5);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(3, extra);
        }
 
        String inlineContent = entity.getInlineContent();
        if (inlineContent != null) {
            stmt.bindString(4, inlineContent);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        Long annId = entity.getAnnId();
        if (annId != null) {
            stmt.bindLong(6, annId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
 
        Long createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(8, createtime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(10, userId);
        }
 
        Integer actionId = entity.getActionId();
        if (actionId != null) {
            stmt.bindLong(11, actionId);
        }
 
        Boolean isJobCancel = entity.getIsJobCancel();
        if (isJobCancel != null) {
            // A false Boolean still writes 0, while a null one leaves the column NULL.
            stmt.bindLong(12, isJobCancel ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Annotation entity) {
        // Same binding as the DatabaseStatement version above, for the platform SQLiteStatement;
        // the two bodies must stay identical.
        stmt.clearBindings();
 
        String annMD5 = entity.getAnnMD5();
        if (annMD5 != null) {
            stmt.bindString(1, annMD5);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(3, extra);
        }
 
        String inlineContent = entity.getInlineContent();
        if (inlineContent != null) {
            stmt.bindString(4, inlineContent);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        Long annId = entity.getAnnId();
        if (annId != null) {
            stmt.bindLong(6, annId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
 
        Long createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindLong(8, createtime);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(9, updateTime);
        }
 
        Integer userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(10, userId);
        }
 
        Integer actionId = entity.getActionId();
        if (actionId != null) {
            stmt.bindLong(11, actionId);
        }
 
        Boolean isJobCancel = entity.getIsJobCancel();
        if (isJobCancel != null) {
            stmt.bindLong(12, isJobCancel ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(Annotation entity) {
        super.attachEntity(entity);
        // Loaded and inserted entities get the session, so getItem works right after
        // insertOrReplace.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a null key column gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Annotation readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order and must match the parameter order of Annotation's
        // constructor; each null column becomes a null field.
        Annotation entity = new Annotation(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // annMD5
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // extra
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // inlineContent
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // annId
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // createtime
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // updateTime
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // userId
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // actionId
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // isJobCancel
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Annotation entity, int offset) {
        // Overwrites every field of an existing entity from the row at offset, nulls included.
        entity.setAnnMD5(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExtra(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInlineContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAnnId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCreatetime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUpdateTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setUserId(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setActionId(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        // getShort on a NULL column would return 0, so the isNull check is what keeps a stored
        // NULL apart from false.
        entity.setIsJobCancel(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(Annotation entity, long rowId) {
        // The key is the entity's own annMD5; the SQLite rowId is ignored because the primary key
        // is a TEXT column.
        return entity.getAnnMD5();
    }
    
    @Override
    public String getKey(Annotation entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getAnnMD5();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Annotation entity) {
        // True only once annMD5 is set, since it is the key.
        return entity.getAnnMD5() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "annotaions" to-many relationship of Item. */
    public List<Annotation> _queryItem_Annotaions(String url) {
        // The query is built once with a placeholder and reused; each thread gets its own copy
        // with the url bound.
        synchronized (this) {
            // The lock makes concurrent first calls build a single shared query.
            if (item_AnnotaionsQuery == null) {
                QueryBuilder<Annotation> queryBuilder = queryBuilder();
                // The placeholder sits at parameter index 0, which is why setParameter below uses
                // 0.
                queryBuilder.where(Properties.Url.eq(null));
                item_AnnotaionsQuery = queryBuilder.build();
            }
        }
        Query<Annotation> query = item_AnnotaionsQuery.forCurrentThread();
        query.setParameter(0, url);
        // Returns every annotation whose URL column equals the url, running the query again on
        // each call.
        return query.list();
    }

}
