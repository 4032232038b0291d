/*
 * Maps PayPlan objects to rows of the PAY_PLAN SQLite table through greenDAO's AbstractDao, keyed
 * by the user id column. The static createTable and dropTable build or remove the schema.
 * bindValues writes an entity into a prepared statement, and readKey and readEntity turn cursor
 * rows back into objects. Properties ordinals 0 to 9, the CREATE TABLE column order, statement
 * indexes 1 to 10 and cursor offsets offset+0 to offset+9 must line up, so adding or reordering a
 * column means changing all of them together.
 */
package dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PAY_PLAN".
*/
public class PayPlanDao extends AbstractDao<PayPlan, Long> {

    public static final String TABLENAME = "PAY_PLAN";

    /**
     * Properties of entity PayPlan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag), and it is the only column read by readKey
         * and set by updateKeyAfterInsert.
         */
        public final static Property User_id = new Property(0, Long.class, "user_id", true, "USER_ID");
        public final static Property Premium_plan = new Property(1, String.class, "premium_plan", false, "PREMIUM_PLAN");
        public final static Property Pdf_total = new Property(2, Integer.class, "pdf_total", false, "PDF_TOTAL");
        public final static Property Image_total = new Property(3, Integer.class, "image_total", false, "IMAGE_TOTAL");
        public final static Property Capture_total = new Property(4, Integer.class, "capture_total", false, "CAPTURE_TOTAL");
        /**
         * Boolean properties at ordinals 5 to 9 are kept in INTEGER columns holding 1 or 0, as
         * bindValues shows.
         */
        public final static Property CanNewOutliner = new Property(5, Boolean.class, "canNewOutliner", false, "CAN_NEW_OUTLINER");
        public final static Property CanNewImage = new Property(6, Boolean.class, "canNewImage", false, "CAN_NEW_IMAGE");
        public final static Property CanNewCapture = new Property(7, Boolean.class, "canNewCapture", false, "CAN_NEW_CAPTURE");
        public final static Property CanNewPdf = new Property(8, Boolean.class, "canNewPdf", false, "CAN_NEW_PDF");
        public final static Property CanNewAnnotation = new Property(9, Boolean.class, "canNewAnnotation", false, "CAN_NEW_ANNOTATION");
    };


    public PayPlanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This variant also hands the owning DaoSession to the base class.
     */
    public PayPlanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "PAY_PLAN"
        // (...), so running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring USER_ID as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so inserting a
        // null id gets a generated value.
        db.execSQL("CREATE TABLE " + constraint + "\"PAY_PLAN\" (" +
                "\"USER_ID\" INTEGER PRIMARY KEY ," + // 0: user_id
                "\"PREMIUM_PLAN\" TEXT," + // 1: premium_plan
                "\"PDF_TOTAL\" INTEGER," + // 2: pdf_total
                "\"IMAGE_TOTAL\" INTEGER," + // 3: image_total
                "\"CAPTURE_TOTAL\" INTEGER," + // 4: capture_total
                "\"CAN_NEW_OUTLINER\" INTEGER," + // 5: canNewOutliner
                "\"CAN_NEW_IMAGE\" INTEGER," + // 6: canNewImage
                "\"CAN_NEW_CAPTURE\" INTEGER," + // 7: canNewCapture
                "\"CAN_NEW_PDF\" INTEGER," + // 8: canNewPdf
                "\"CAN_NEW_ANNOTATION\" INTEGER);"); // 9: canNewAnnotation
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAY_PLAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PayPlan entity) {
        // Clearing first matters because the statement is reused. A null field is skipped, so it
        // would otherwise keep the previous entity's value instead of being NULL.
        stmt.clearBindings();
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            // SQLite bind indexes start at 1, so each column binds at its Properties ordinal plus
            // one.
            stmt.bindLong(1, user_id);
        }
 
        String premium_plan = entity.getPremium_plan();
        if (premium_plan != null) {
            stmt.bindString(2, premium_plan);
        }
 
        Integer pdf_total = entity.getPdf_total();
        if (pdf_total != null) {
            stmt.bindLong(3, pdf_total);
        }
 
        Integer image_total = entity.getImage_total();
        if (image_total != null) {
            stmt.bindLong(4, image_total);
        }
 
        Integer capture_total = entity.getCapture_total();
        if (capture_total != null) {
            stmt.bindLong(5, capture_total);
        }
 
        Boolean canNewOutliner = entity.getCanNewOutliner();
        if (canNewOutliner != null) {
            // True is stored as 1 and false as 0. readEntity treats any nonzero value as true.
            stmt.bindLong(6, canNewOutliner ? 1L: 0L);
        }
 
        Boolean canNewImage = entity.getCanNewImage();
        if (canNewImage != null) {
            stmt.bindLong(7, canNewImage ? 1L: 0L);
        }
 
        Boolean canNewCapture = entity.getCanNewCapture();
        if (canNewCapture != null) {
            stmt.bindLong(8, canNewCapture ? 1L: 0L);
        }
 
        Boolean canNewPdf = entity.getCanNewPdf();
        if (canNewPdf != null) {
            stmt.bindLong(9, canNewPdf ? 1L: 0L);
        }
 
        Boolean canNewAnnotation = entity.getCanNewAnnotation();
        if (canNewAnnotation != null) {
            stmt.bindLong(10, canNewAnnotation ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so other columns may come
        // before them. A NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PayPlan readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. For example, CAN_NEW_PDF = 0 yields canNewPdf false,
        // while NULL yields null.
        PayPlan entity = new PayPlan(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // user_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // premium_plan
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // pdf_total
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // image_total
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // capture_total
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // canNewOutliner
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // canNewImage
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // canNewCapture
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // canNewPdf
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // canNewAnnotation
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PayPlan entity, int offset) {
        // Refreshes an existing instance in place, with the same null and boolean handling as the
        // constructing readEntity.
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPremium_plan(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPdf_total(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setImage_total(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCapture_total(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCanNewOutliner(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setCanNewImage(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCanNewCapture(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setCanNewPdf(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setCanNewAnnotation(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PayPlan entity, long rowId) {
        // USER_ID is the rowid alias, so the new rowId is the key. Writing it into the entity ties
        // the object to its stored row.
        entity.setUser_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PayPlan entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUser_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class issue UPDATE statements for existing rows.
        return true;
    }
    
}
