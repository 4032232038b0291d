/*
 * Maps PayPlan objects to rows of the PAY_PLAN table and back, as greenDAO's AbstractDao needs.
 * One column order runs through all of it: the ordinals in Properties, the columns in createTable,
 * the bind indices in bindValues (ordinal plus one) and the cursor positions in readEntity (offset
 * plus ordinal). A column that is added or moved must change in all four places at once. The key
 * USER_ID is an INTEGER PRIMARY KEY, so SQLite fills it in when an entity is inserted without one,
 * and updateKeyAfterInsert copies it back. The five flags are kept as INTEGER 1 or 0.
 */
package com.garsalor.diigomodule.database.greenDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garsalor.diigomodule.database.model.PayPlan;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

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
         * Ordinal 0 and the true flag make this the primary key; the ordinal is also this column's
         * place in every read and bind below.
         */
        public final static Property User_id = new Property(0, Long.class, "user_id", true, "USER_ID");
        public final static Property Premium_plan = new Property(1, String.class, "premium_plan", false, "PREMIUM_PLAN");
        public final static Property Pdf_total = new Property(2, Integer.class, "pdf_total", false, "PDF_TOTAL");
        public final static Property Image_total = new Property(3, Integer.class, "image_total", false, "IMAGE_TOTAL");
        public final static Property Capture_total = new Property(4, Integer.class, "capture_total", false, "CAPTURE_TOTAL");
        /**
         * Boolean properties are stored in INTEGER columns, as 1 or 0.
         */
        public final static Property CanNewOutliner = new Property(5, Boolean.class, "canNewOutliner", false, "CAN_NEW_OUTLINER");
        public final static Property CanNewImage = new Property(6, Boolean.class, "canNewImage", false, "CAN_NEW_IMAGE");
        public final static Property CanNewCapture = new Property(7, Boolean.class, "canNewCapture", false, "CAN_NEW_CAPTURE");
        public final static Property CanNewPdf = new Property(8, Boolean.class, "canNewPdf", false, "CAN_NEW_PDF");
        public final static Property CanNewAnnotation = new Property(9, Boolean.class, "canNewAnnotation", false, "CAN_NEW_ANNOTATION");
    }


    public PayPlanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Both constructors only pass their arguments to AbstractDao; the DAO keeps no state of its
     * own.
     */
    public PayPlanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing; with false, SQLite raises an error in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must stay the same as the Properties ordinals, since reads and binds
        // go by position, not by name.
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

    @Override
    protected final void bindValues(DatabaseStatement stmt, PayPlan entity) {
        // A compiled statement is reused from entity to entity. Without clearing, a field that is
        // null now would keep the value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        Long user_id = entity.getUser_id();
        // A null key stays unbound and so is NULL, which lets SQLite pick the next rowid for the
        // INTEGER PRIMARY KEY on insert.
        if (user_id != null) {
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
            // true is stored as 1 and false as 0; a null flag stays unbound and is stored as NULL,
            // so the column has three states.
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

    /**
     * Does the same binding for Android's own statement class. The two overloads must stay
     * identical, or rows written through one path would differ from rows written through the
     * other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PayPlan entity) {
        stmt.clearBindings();
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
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

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, which is not 0 when they
        // follow other columns; the key sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PayPlan readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and a NULL column gives a null field
        // rather than 0 or false.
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
     
    @Override
    public void readEntity(Cursor cursor, PayPlan entity, int offset) {
        // Fills an existing object instead of making a new one. Every field is overwritten, so a
        // NULL column clears a value the object held.
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPremium_plan(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPdf_total(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setImage_total(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCapture_total(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        // Flags are read as getShort != 0, so any non-zero value gives true: a stored 1 reads back
        // as true, 0 as false and NULL as null.
        entity.setCanNewOutliner(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setCanNewImage(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCanNewCapture(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setCanNewPdf(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setCanNewAnnotation(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PayPlan entity, long rowId) {
        // rowId is what SQLite returned for the insert. Since USER_ID is an INTEGER PRIMARY KEY,
        // it is the same value as the key: an entity inserted with a null user_id and given rowid
        // 5 now holds user_id 5.
        entity.setUser_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PayPlan entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getUser_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PayPlan entity) {
        // Unlike getKey, this calls a method on entity, so entity must not be null.
        return entity.getUser_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to AbstractDao that these entities can be changed after creation, such as the
        // key set in updateKeyAfterInsert.
        return true;
    }
    
}
