/*
 * Maps Readbility objects to the READBILITY table through greenDAO's AbstractDao, with the url
 * string as the key. Property ordinals, the column order in createTable, the 1-based bind indexes
 * and the cursor offsets share one order, so property n is bound at n+1 and read at offset+n. The
 * caller supplies the url key rather than SQLite, so updateKeyAfterInsert only returns it.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "READBILITY".
*/
public class ReadbilityDao extends AbstractDao<Readbility, String> {

    public static final String TABLENAME = "READBILITY";

    /**
     * Properties of entity Readbility.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only key property; Code is the single numeric column and the rest are text.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Code = new Property(1, Integer.class, "code", false, "CODE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Featured_image = new Property(3, String.class, "featured_image", false, "FEATURED_IMAGE");
        public final static Property Images = new Property(4, String.class, "images", false, "IMAGES");
    };


    public ReadbilityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed only to the base class; this DAO keeps no reference to it.
     */
    public ReadbilityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // URL is TEXT PRIMARY KEY NOT NULL, so two rows cannot share a url and a row with a null
        // url is rejected on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"READBILITY\" (" + //
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"CODE\" INTEGER," + // 1: code
                "\"TITLE\" TEXT," + // 2: title
                "\"FEATURED_IMAGE\" TEXT," + // 3: featured_image
                "\"IMAGES\" TEXT);"); // 4: images
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READBILITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Readbility entity) {
        // Clearing resets every parameter to NULL, so fields left null below are written as NULL
        // rather than as a previous entity's value.
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
 
        Integer code = entity.getCode();
        if (code != null) {
            // The Integer code is widened to long for binding, e.g. a code of 3 is bound as 3L.
            stmt.bindLong(2, code);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String featured_image = entity.getFeatured_image();
        if (featured_image != null) {
            stmt.bindString(4, featured_image);
        }
 
        String images = entity.getImages();
        if (images != null) {
            stmt.bindString(5, images);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the url at the entity's starting offset; NULL yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Readbility readEntity(Cursor cursor, int offset) {
        // Each field comes from offset plus its ordinal, e.g. with offset 0 the images string is
        // read from column 4. The isNull checks keep an SQL NULL code as a Java null instead of 0.
        Readbility entity = new Readbility( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // featured_image
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // images
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Readbility entity, int offset) {
        // Overwrites an existing Readbility in place with the same column mapping, including its
        // url key.
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFeatured_image(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImages(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Readbility entity, long rowId) {
        // The key is the url text, so the SQLite rowId is ignored and the entity is not changed.
        return entity.getUrl();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Readbility entity) {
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
        return true;
    }
    
}
