/*
 * Upgrades the greenDAO-generated database in place with ALTER TABLE statements chosen by the old
 * schema version. Each branch applies every column and table added since that version, so one call
 * brings a version 3, 4 or 5 database to the same layout; any other old version leaves the schema
 * untouched.
 */
package com.garsalor.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dao.DaoMaster;
import dao.DeleteItemDao;

public class DaoUpdateHelper extends DaoMaster.OpenHelper {

    public DaoUpdateHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 3 needs the two group columns first, then everything version 4 needs; SQLite
        // rejects adding a column that already exists, so each statement must run only once per
        // database.
        if (oldVersion==3){
            db.execSQL("ALTER TABLE 'ITEM' ADD 'GROUP_NAMES' TEXT");
            db.execSQL("ALTER TABLE 'TEAM' ADD 'GROUP_TYPE' TEXT");

            db.execSQL("ALTER TABLE 'ITEM' ADD 'IS_JOB_CANCEL' INTEGER");
            db.execSQL("ALTER TABLE 'ITEM' ADD 'EXTRA_STRING' TEXT");
            db.execSQL("ALTER TABLE 'ANNOTATION' ADD 'IS_JOB_CANCEL' INTEGER");

            DeleteItemDao.createTable(db,false);
            db.execSQL("ALTER TABLE 'TAG' ADD 'LETTER' TEXT");

            db.execSQL("ALTER TABLE 'ITEM' ADD 'READ_PROGRESS' INTEGER");
        }else if (oldVersion==4){
            db.execSQL("ALTER TABLE 'ITEM' ADD 'IS_JOB_CANCEL' INTEGER");
            db.execSQL("ALTER TABLE 'ITEM' ADD 'EXTRA_STRING' TEXT");
            db.execSQL("ALTER TABLE 'ANNOTATION' ADD 'IS_JOB_CANCEL' INTEGER");

            // Same table creation as in the version 3 branch; the false argument asks for a plain
            // CREATE TABLE without IF NOT EXISTS.
            DeleteItemDao.createTable(db,false);
            db.execSQL("ALTER TABLE 'TAG' ADD 'LETTER' TEXT");

            db.execSQL("ALTER TABLE 'ITEM' ADD 'READ_PROGRESS' INTEGER");
        }else if (oldVersion==5){
            db.execSQL("ALTER TABLE 'TAG' ADD 'LETTER' TEXT");
            db.execSQL("ALTER TABLE 'ITEM' ADD 'READ_PROGRESS' INTEGER");
        }
    }
}
