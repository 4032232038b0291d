/*
 * Upgrades the greenDAO database by creating the tables that older schema versions lacked, based
 * on the version being upgraded from.
 */
package com.garsalor.diigomodule.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garsalor.diigomodule.database.greenDao.AnnotationDao;
import com.garsalor.diigomodule.database.greenDao.BulletPointDao;
import com.garsalor.diigomodule.database.greenDao.DaoMaster;
import com.garsalor.diigomodule.database.greenDao.ItemDao;
import com.garsalor.diigomodule.database.greenDao.OutlinerDao;
import com.garsalor.diigomodule.database.greenDao.PayPlanDao;
import com.garsalor.diigomodule.database.greenDao.TagDao;
import com.garsalor.diigomodule.database.greenDao.TeamDao;
import com.garsalor.diigobase.util.LogUtil;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库表的更新和修改维护
 * 此工具类可以根据数据库的原版本和当前最新版本对数据库进行区域性的更新
 */
public class DaoUpdateHelper extends DaoMaster.OpenHelper {


    public DaoUpdateHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        LogUtil.d("test", "" + oldVersion + newVersion);
        // The checks are not exclusive. A database at version 13 or lower runs both blocks and
        // gets all seven tables, versions 14 and 15 get only the second group, and 16 and above
        // get none.
        if (oldVersion <= 13) {
            // The true flag makes greenDAO create each table only if it does not exist yet, so
            // tables already present keep their rows.
            TagDao.createTable(db, true);
            OutlinerDao.createTable(db, true);
            TeamDao.createTable(db, true);
        }
        if (oldVersion <= 15) {
            BulletPointDao.createTable(db, true);
            ItemDao.createTable(db, true);
            AnnotationDao.createTable(db, true);
            PayPlanDao.createTable(db, true);
        }
    }
}
