/*
 * Maps Item objects to rows of the SQLite table ITEM through greenDAO's AbstractDao, with the URL
 * text as the primary key. createTable and dropTable set up and remove the schema. The two
 * bindValues overloads copy an Item's 24 fields into statement parameters 1 to 24 for writes, and
 * readKey and the readEntity methods copy cursor columns back into objects. Because of this, the
 * Properties ordinals, the CREATE TABLE column order, the bind positions and the cursor offsets
 * must all agree. Null fields are written as SQL NULL and NULL columns come back as null, and when
 * a session was supplied, attachEntity hands it to each entity greenDAO attaches.
 */
package com.garsalor.diigomodule.database.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garsalor.diigomodule.database.model.Item;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ITEM".
*/
public class ItemDao extends AbstractDao<Item, String> {

    /**
     * The SQL in createTable and dropTable spells the table name out literally instead of using
     * this constant, so renaming the table means changing all three places.
     */
    public static final String TABLENAME = "ITEM";

    /**
     * Properties of entity Item.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column position: it equals the offset readEntity
         * adds and is one less than the parameter index used in bindValues. Url is the only one
         * passed true as the primary-key flag, and the last argument is the column name used in
         * SQL.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property UrlMd5 = new Property(1, String.class, "urlMd5", false, "URL_MD5");
        public final static Property ItemType = new Property(2, String.class, "itemType", false, "ITEM_TYPE");
        public final static Property Tags = new Property(3, String.class, "tags", false, "TAGS");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        /**
         * The field, its getter and setter, and the column all use the spelling Descripton, so
         * queries must use it exactly as written.
         */
        public final static Property Descripton = new Property(5, String.class, "descripton", false, "DESCRIPTON");
        public final static Property Prepareuploadpath = new Property(6, String.class, "prepareuploadpath", false, "PREPAREUPLOADPATH");
        public final static Property NoteContent = new Property(7, String.class, "noteContent", false, "NOTE_CONTENT");
        public final static Property OutlinerIds = new Property(8, String.class, "outlinerIds", false, "OUTLINER_IDS");
        public final static Property GroupNames = new Property(9, String.class, "groupNames", false, "GROUP_NAMES");
        public final static Property ShareLink = new Property(10, String.class, "shareLink", false, "SHARE_LINK");
        public final static Property ExtraString = new Property(11, String.class, "extraString", false, "EXTRA_STRING");
        /**
         * Link_id through CreateTime are Long and are read with getLong. Mode through ReadProgress
         * are Integer; they are widened to long when bound and read back with getInt.
         */
        public final static Property Link_id = new Property(12, Long.class, "link_id", false, "LINK_ID");
        public final static Property UpdateTime = new Property(13, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property CreateTime = new Property(14, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property Mode = new Property(15, Integer.class, "mode", false, "MODE");
        public final static Property Stared = new Property(16, Integer.class, "stared", false, "STARED");
        public final static Property Ann_count = new Property(17, Integer.class, "ann_count", false, "ANN_COUNT");
        public final static Property User_id = new Property(18, Integer.class, "user_id", false, "USER_ID");
        public final static Property ActionId = new Property(19, Integer.class, "actionId", false, "ACTION_ID");
        public final static Property ReadProgress = new Property(20, Integer.class, "readProgress", false, "READ_PROGRESS");
        /**
         * The three Boolean properties live in INTEGER columns, stored as 1 or 0, because SQLite
         * has no boolean type.
         */
        public final static Property IsSelect = new Property(21, Boolean.class, "isSelect", false, "IS_SELECT");
        public final static Property IsNeedSync = new Property(22, Boolean.class, "isNeedSync", false, "IS_NEED_SYNC");
        public final static Property IsJobCancel = new Property(23, Boolean.class, "isJobCancel", false, "IS_JOB_CANCEL");
    }

    /**
     * Holds the session passed to the two-argument constructor, which attachEntity reads. It stays
     * null when the one-argument constructor is used.
     */
    private DaoSession daoSession;


    /**
     * No session is given here, so daoSession stays null and attachEntity passes null to every
     * entity.
     */
    public ItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session in the base class and also in the local field that attachEntity reads.
     */
    public ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, both the table statement and the index statement get IF NOT
        // EXISTS, so calling this on an existing schema does nothing. When it is false, a second
        // call fails on the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // URL is TEXT PRIMARY KEY NOT NULL, so SQLite rejects an Item whose url is null. URL_MD5
        // is UNIQUE: a second row with the same non-null hash fails, but several rows may hold
        // NULL there. Since URL alone is already unique, every (TITLE, URL) pair in the index that
        // follows is distinct, so that unique index rejects no row the primary key accepts.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM\" (" +
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"URL_MD5\" TEXT UNIQUE ," + // 1: urlMd5
                "\"ITEM_TYPE\" TEXT," + // 2: itemType
                "\"TAGS\" TEXT," + // 3: tags
                "\"TITLE\" TEXT," + // 4: title
                "\"DESCRIPTON\" TEXT," + // 5: descripton
                "\"PREPAREUPLOADPATH\" TEXT," + // 6: prepareuploadpath
                "\"NOTE_CONTENT\" TEXT," + // 7: noteContent
                "\"OUTLINER_IDS\" TEXT," + // 8: outlinerIds
                "\"GROUP_NAMES\" TEXT," + // 9: groupNames
                "\"SHARE_LINK\" TEXT," + // 10: shareLink
                "\"EXTRA_STRING\" TEXT," + // 11: extraString
                "\"LINK_ID\" INTEGER," + // 12: link_id
                "\"UPDATE_TIME\" INTEGER," + // 13: updateTime
                "\"CREATE_TIME\" INTEGER," + // 14: createTime
                "\"MODE\" INTEGER," + // 15: mode
                "\"STARED\" INTEGER," + // 16: stared
                "\"ANN_COUNT\" INTEGER," + // 17: ann_count
                "\"USER_ID\" INTEGER," + // 18: user_id
                "\"ACTION_ID\" INTEGER," + // 19: actionId
                "\"READ_PROGRESS\" INTEGER," + // 20: readProgress
                "\"IS_SELECT\" INTEGER," + // 21: isSelect
                "\"IS_NEED_SYNC\" INTEGER," + // 22: isNeedSync
                "\"IS_JOB_CANCEL\" INTEGER);"); // 23: isJobCancel
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ITEM_TITLE_URL_DESC ON \"ITEM\"" +
                " (\"TITLE\" ASC,\"URL\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there makes execSQL fail; with it, the
        // call is silent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Item entity) {
        // clearBindings resets every parameter to NULL first. A field skipped below because it is
        // null is therefore written as NULL, instead of keeping whatever was bound for the
        // previous entity on a reused statement.
        stmt.clearBindings();
 
        // Parameter indexes are 1-based and one above the Property ordinal: url binds to 1 and
        // isJobCancel to 24.
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
 
        String urlMd5 = entity.getUrlMd5();
        if (urlMd5 != null) {
            stmt.bindString(2, urlMd5);
        }
 
        String itemType = entity.getItemType();
        if (itemType != null) {
            stmt.bindString(3, itemType);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(4, tags);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String descripton = entity.getDescripton();
        if (descripton != null) {
            stmt.bindString(6, descripton);
        }
 
        String prepareuploadpath = entity.getPrepareuploadpath();
        if (prepareuploadpath != null) {
            stmt.bindString(7, prepareuploadpath);
        }
 
        String noteContent = entity.getNoteContent();
        if (noteContent != null) {
            stmt.bindString(8, noteContent);
        }
 
        String outlinerIds = entity.getOutlinerIds();
        if (outlinerIds != null) {
            stmt.bindString(9, outlinerIds);
        }
 
        String groupNames = entity.getGroupNames();
        if (groupNames != null) {
            stmt.bindString(10, groupNames);
        }
 
        String shareLink = entity.getShareLink();
        if (shareLink != null) {
            stmt.bindString(11, shareLink);
        }
 
        String extraString = entity.getExtraString();
        if (extraString != null) {
            stmt.bindString(12, extraString);
        }
 
        Long link_id = entity.getLink_id();
        if (link_id != null) {
            stmt.bindLong(13, link_id);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(14, updateTime);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(15, createTime);
        }
 
        // Integer fields are unboxed and widened to long for bindLong; for example, mode 3 is
        // bound as 3L.
        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(16, mode);
        }
 
        Integer stared = entity.getStared();
        if (stared != null) {
            stmt.bindLong(17, stared);
        }
 
        Integer ann_count = entity.getAnn_count();
        if (ann_count != null) {
            stmt.bindLong(18, ann_count);
        }
 
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(19, user_id);
        }
 
        Integer actionId = entity.getActionId();
        if (actionId != null) {
            stmt.bindLong(20, actionId);
        }
 
        Integer readProgress = entity.getReadProgress();
        if (readProgress != null) {
            stmt.bindLong(21, readProgress);
        }
 
        Boolean isSelect = entity.getIsSelect();
        if (isSelect != null) {
            // Booleans become 1L or 0L. readEntity turns them back with != 0, so true round-trips
            // as 1, false as 0, and null stays NULL.
            stmt.bindLong(22, isSelect ? 1L: 0L);
        }
 
        Boolean isNeedSync = entity.getIsNeedSync();
        if (isNeedSync != null) {
            stmt.bindLong(23, isNeedSync ? 1L: 0L);
        }
 
        Boolean isJobCancel = entity.getIsJobCancel();
        if (isJobCancel != null) {
            stmt.bindLong(24, isJobCancel ? 1L: 0L);
        }
    }

    /**
     * This does the same binding as the DatabaseStatement overload but against Android's
     * SQLiteStatement. Any change to a column or its position must be made in both overloads, or
     * the two write paths will disagree.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Item entity) {
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
 
        String urlMd5 = entity.getUrlMd5();
        if (urlMd5 != null) {
            stmt.bindString(2, urlMd5);
        }
 
        String itemType = entity.getItemType();
        if (itemType != null) {
            stmt.bindString(3, itemType);
        }
 
        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(4, tags);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String descripton = entity.getDescripton();
        if (descripton != null) {
            stmt.bindString(6, descripton);
        }
 
        String prepareuploadpath = entity.getPrepareuploadpath();
        if (prepareuploadpath != null) {
            stmt.bindString(7, prepareuploadpath);
        }
 
        String noteContent = entity.getNoteContent();
        if (noteContent != null) {
            stmt.bindString(8, noteContent);
        }
 
        String outlinerIds = entity.getOutlinerIds();
        if (outlinerIds != null) {
            stmt.bindString(9, outlinerIds);
        }
 
        String groupNames = entity.getGroupNames();
        if (groupNames != null) {
            stmt.bindString(10, groupNames);
        }
 
        String shareLink = entity.getShareLink();
        if (shareLink != null) {
            stmt.bindString(11, shareLink);
        }
 
        String extraString = entity.getExtraString();
        if (extraString != null) {
            stmt.bindString(12, extraString);
        }
 
        Long link_id = entity.getLink_id();
        if (link_id != null) {
            stmt.bindLong(13, link_id);
        }
 
        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(14, updateTime);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(15, createTime);
        }
 
        Integer mode = entity.getMode();
        if (mode != null) {
            stmt.bindLong(16, mode);
        }
 
        Integer stared = entity.getStared();
        if (stared != null) {
            stmt.bindLong(17, stared);
        }
 
        Integer ann_count = entity.getAnn_count();
        if (ann_count != null) {
            stmt.bindLong(18, ann_count);
        }
 
        Integer user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(19, user_id);
        }
 
        Integer actionId = entity.getActionId();
        if (actionId != null) {
            stmt.bindLong(20, actionId);
        }
 
        Integer readProgress = entity.getReadProgress();
        if (readProgress != null) {
            stmt.bindLong(21, readProgress);
        }
 
        Boolean isSelect = entity.getIsSelect();
        if (isSelect != null) {
            stmt.bindLong(22, isSelect ? 1L: 0L);
        }
 
        Boolean isNeedSync = entity.getIsNeedSync();
        if (isNeedSync != null) {
            stmt.bindLong(23, isNeedSync ? 1L: 0L);
        }
 
        Boolean isJobCancel = entity.getIsJobCancel();
        if (isJobCancel != null) {
            stmt.bindLong(24, isJobCancel ? 1L: 0L);
        }
    }

    /**
     * Runs the base attach, then stores this DAO's session in the entity. The entity receives null
     * if the DAO was built with the one-argument constructor.
     */
    @Override
    protected final void attachEntity(Item entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the URL text at column offset + 0; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * offset is the cursor position of the first ITEM column. With offset 0, url is column 0 and
     * isJobCancel is column 23; if the ITEM columns start at column 5, the same fields sit at 5
     * and 28. Each column is tested with isNull first, so a NULL becomes a null field rather than
     * a number.
     */
    @Override
    public Item readEntity(Cursor cursor, int offset) {
        // For the last three arguments, getShort(...) != 0 makes any non-zero stored value true: 1
        // gives true, 0 gives false, and NULL gives null.
        Item entity = new Item(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // urlMd5
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // itemType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tags
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // descripton
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // prepareuploadpath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // noteContent
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // outlinerIds
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // groupNames
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // shareLink
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // extraString
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // link_id
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // updateTime
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // createTime
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // mode
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // stared
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // ann_count
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // user_id
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // actionId
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // readProgress
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // isSelect
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // isNeedSync
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0 // isJobCancel
        );
        return entity;
    }
     
    /**
     * Refills an existing Item in place, using the same column mapping as the overload that builds
     * a new Item. Every field is overwritten, including url, so the object's key follows the row
     * it was read from.
     */
    @Override
    public void readEntity(Cursor cursor, Item entity, int offset) {
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUrlMd5(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItemType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTags(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescripton(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPrepareuploadpath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNoteContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOutlinerIds(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGroupNames(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setShareLink(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setExtraString(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLink_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setUpdateTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setCreateTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setMode(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setStared(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setAnn_count(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setUser_id(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setActionId(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setReadProgress(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setIsSelect(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setIsNeedSync(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setIsJobCancel(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
     }
    
    /**
     * The key is the url the entity already holds, not SQLite's rowId. rowId is ignored and the
     * entity is left unchanged after an insert.
     */
    @Override
    protected final String updateKeyAfterInsert(Item entity, long rowId) {
        return entity.getUrl();
    }
    
    /**
     * Returns null for a null entity; otherwise it returns the url, which is itself null for an
     * Item without one.
     */
    @Override
    public String getKey(Item entity) {
        if(entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    /**
     * An Item counts as keyed only when its url is non-null. Nothing here generates a url, so an
     * Item without one cannot be stored given the NOT NULL primary key.
     */
    @Override
    public boolean hasKey(Item entity) {
        return entity.getUrl() != null;
    }

    /**
     * Returning true lets greenDAO's update path write changes to existing ITEM rows.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    

}
