/*
 * Maps Item objects to rows of the SQLite table ITEM through greenDAO's AbstractDao, with the url
 * string as the key. Five things share one column order: the Properties ordinals, the column order
 * in createTable, the 1-based parameter indexes in bindValues, and the cursor offsets in both
 * readEntity methods. So property n is bound at index n+1 and read at offset+n. AbstractDao calls
 * bindValues when it writes an entity and readKey or readEntity when it loads rows. attachEntity
 * then hands each attached Item the session given to the two-argument constructor. createTable
 * must have run on the database before any of these calls touch ITEM.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ITEM".
*/
public class ItemDao extends AbstractDao<Item, String> {

    /**
     * Table name constant; the quoted "ITEM" literals in createTable and dropTable are written out
     * separately, so changing this value alone does not change the SQL they run.
     */
    public static final String TABLENAME = "ITEM";

    /**
     * Properties of entity Item.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key, matching the TEXT PRIMARY KEY
         * column and the String key type this DAO declares.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property ItemType = new Property(1, String.class, "itemType", false, "ITEM_TYPE");
        public final static Property Tags = new Property(2, String.class, "tags", false, "TAGS");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Descripton = new Property(4, String.class, "descripton", false, "DESCRIPTON");
        public final static Property Prepareuploadpath = new Property(5, String.class, "prepareuploadpath", false, "PREPAREUPLOADPATH");
        public final static Property NoteContent = new Property(6, String.class, "noteContent", false, "NOTE_CONTENT");
        public final static Property OutlinerIds = new Property(7, String.class, "outlinerIds", false, "OUTLINER_IDS");
        public final static Property GroupNames = new Property(8, String.class, "groupNames", false, "GROUP_NAMES");
        public final static Property ShareLink = new Property(9, String.class, "shareLink", false, "SHARE_LINK");
        public final static Property ExtraString = new Property(10, String.class, "extraString", false, "EXTRA_STRING");
        /**
         * From this ordinal on the columns are numeric. Long properties are read with getLong and
         * Integer ones with getInt, and both kinds are written through bindLong.
         */
        public final static Property Link_id = new Property(11, Long.class, "link_id", false, "LINK_ID");
        public final static Property UpdateTime = new Property(12, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property CreateTime = new Property(13, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property Mode = new Property(14, Integer.class, "mode", false, "MODE");
        public final static Property Stared = new Property(15, Integer.class, "stared", false, "STARED");
        public final static Property Ann_count = new Property(16, Integer.class, "ann_count", false, "ANN_COUNT");
        public final static Property User_id = new Property(17, Integer.class, "user_id", false, "USER_ID");
        public final static Property ActionId = new Property(18, Integer.class, "actionId", false, "ACTION_ID");
        public final static Property ReadProgress = new Property(19, Integer.class, "readProgress", false, "READ_PROGRESS");
        /**
         * The three Boolean properties live in INTEGER columns as 1 or 0; bindValues writes them
         * and readEntity turns them back into Boolean.
         */
        public final static Property IsSelect = new Property(20, Boolean.class, "isSelect", false, "IS_SELECT");
        public final static Property IsNeedSync = new Property(21, Boolean.class, "isNeedSync", false, "IS_NEED_SYNC");
        public final static Property IsJobCancel = new Property(22, Boolean.class, "isJobCancel", false, "IS_JOB_CANCEL");
    };

    /**
     * Session handed to every entity in attachEntity; it stays null when the one-argument
     * constructor is used, so entities then receive a null session.
     */
    private DaoSession daoSession;


    /**
     * Leaves daoSession unset.
     */
    public ItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session besides passing it to the base class, because
     * attachEntity needs it for each entity.
     */
    public ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix makes CREATE TABLE fail with an SQL error if ITEM already exists; the IF
        // NOT EXISTS form turns that case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals. URL is NOT NULL, so an Item whose
        // url is null cannot be inserted: bindValues leaves parameter 1 as NULL and SQLite rejects
        // the row.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM\" (" + //
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"ITEM_TYPE\" TEXT," + // 1: itemType
                "\"TAGS\" TEXT," + // 2: tags
                "\"TITLE\" TEXT," + // 3: title
                "\"DESCRIPTON\" TEXT," + // 4: descripton
                "\"PREPAREUPLOADPATH\" TEXT," + // 5: prepareuploadpath
                "\"NOTE_CONTENT\" TEXT," + // 6: noteContent
                "\"OUTLINER_IDS\" TEXT," + // 7: outlinerIds
                "\"GROUP_NAMES\" TEXT," + // 8: groupNames
                "\"SHARE_LINK\" TEXT," + // 9: shareLink
                "\"EXTRA_STRING\" TEXT," + // 10: extraString
                "\"LINK_ID\" INTEGER," + // 11: link_id
                "\"UPDATE_TIME\" INTEGER," + // 12: updateTime
                "\"CREATE_TIME\" INTEGER," + // 13: createTime
                "\"MODE\" INTEGER," + // 14: mode
                "\"STARED\" INTEGER," + // 15: stared
                "\"ANN_COUNT\" INTEGER," + // 16: ann_count
                "\"USER_ID\" INTEGER," + // 17: user_id
                "\"ACTION_ID\" INTEGER," + // 18: actionId
                "\"READ_PROGRESS\" INTEGER," + // 19: readProgress
                "\"IS_SELECT\" INTEGER," + // 20: isSelect
                "\"IS_NEED_SYNC\" INTEGER," + // 21: isNeedSync
                "\"IS_JOB_CANCEL\" INTEGER);"); // 22: isJobCancel
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Item entity) {
        // Clearing first resets every parameter to NULL. A statement reused for another entity
        // therefore does not keep the previous entity's value where this entity's field is null,
        // and each null field skipped below is written as NULL.
        stmt.clearBindings();
 
        // Parameter indexes are 1-based, one past the property ordinal: url (ordinal 0) goes to
        // index 1 and isJobCancel (ordinal 22) to index 23.
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
 
        String itemType = entity.getItemType();
        if (itemType != null) {
            stmt.bindString(2, itemType);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(3, tags);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String descripton = entity.getDescripton();
        if (descripton != null) {
            stmt.bindString(5, descripton);
        }
 
        String prepareuploadpath = entity.getPrepareuploadpath();
        if (prepareuploadpath != null) {
            stmt.bindString(6, prepareuploadpath);
        }
 
        String noteContent = entity.getNoteContent();
        if (noteContent != null) {
            stmt.bindString(7, noteContent);
        }
 
        String outlinerIds = entity.getOutlinerIds();
        if (outlinerIds != null) {
            stmt.bindString(8, outlinerIds);
        }
 
        String groupNames = entity.getGroupNames();
        if (groupNames != null) {
            stmt.bindString(9, groupNames);
        }
 
        String shareLink = entity.getShareLink();
        if (shareLink != null) {
            stmt.bindString(10, shareLink);
        }
 
        String extraString = entity.getExtraString();
        if (extraString != null) {
            stmt.bindString(11, extraString);
        }
 
        // Long values bind directly; the Integer fields further down are widened to long by
        // bindLong, e.g. a mode of 3 is bound as 3L.
        Long link_id = entity.getLink_id();
        if (link_id != null) {
            stmt.bindLong(12, link_id);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(13, updateTime);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(14, createTime);
        }
 
        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(15, mode);
        }
 
        Integer stared = entity.getStared();
        if (stared != null) {
            stmt.bindLong(16, stared);
        }
 
        Integer ann_count = entity.getAnn_count();
        if (ann_count != null) {
            stmt.bindLong(17, ann_count);
        }
 
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(18, user_id);
        }
 
        Integer actionId = entity.getActionId();
        if (actionId != null) {
            stmt.bindLong(19, actionId);
        }
 
        Integer readProgress = entity.getReadProgress();
        if (readProgress != null) {
            stmt.bindLong(20, readProgress);
        }
 
        // Booleans are written as 1L for true and 0L for false and are left NULL when the field is
        // null, so all three states survive a write and read back.
        Boolean isSelect = entity.getIsSelect();
        if (isSelect != null) {
            stmt.bindLong(21, isSelect ? 1L: 0L);
        }
 
        Boolean isNeedSync = entity.getIsNeedSync();
        if (isNeedSync != null) {
            stmt.bindLong(22, isNeedSync ? 1L: 0L);
        }
 
        Boolean isJobCancel = entity.getIsJobCancel();
        if (isJobCancel != null) {
            stmt.bindLong(23, isJobCancel ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(Item entity) {
        // The base class attaches the entity first, then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the url column at the entity's starting offset; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Item readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so each field comes from
        // offset plus its ordinal; e.g. with offset 4 the title is read from column 7. Every
        // column is checked with isNull first, so an SQL NULL becomes a Java null instead of 0 or
        // false.
        Item entity = new Item( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // itemType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tags
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // descripton
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // prepareuploadpath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // noteContent
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // outlinerIds
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // groupNames
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // shareLink
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // extraString
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // link_id
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // updateTime
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // createTime
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // mode
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // stared
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // ann_count
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // user_id
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // actionId
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // readProgress
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0, // isSelect
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // isNeedSync
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0 // isJobCancel
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Item entity, int offset) {
        // Same column mapping as the constructor-based readEntity, but it overwrites the fields of
        // an existing Item in place, including its url key.
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setItemType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTags(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescripton(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrepareuploadpath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNoteContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOutlinerIds(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGroupNames(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setShareLink(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExtraString(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLink_id(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setUpdateTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setCreateTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setMode(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setStared(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setAnn_count(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setUser_id(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setActionId(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setReadProgress(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        // Any non-zero stored value reads as true: 1 or 2 both give true, 0 gives false and NULL
        // gives null.
        entity.setIsSelect(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
        entity.setIsNeedSync(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setIsJobCancel(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Item entity, long rowId) {
        // The key is the url text, not the SQLite rowid, so rowId is ignored and the entity is
        // left unchanged.
        return entity.getUrl();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Item entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that stored Items may be updated.
        return true;
    }
    
}
