/*
 * Makes sure the province table exists in the database this helper opens. The constructor passes a
 * writable database to onCreate, which checks sqlite_master through tabIsExist. Only when the
 * table is missing does it log the absence, run CREATESQL and then a further statement. A table
 * that already exists is left as it is.
 */
package com.cn.quaroro.ems.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 省份表
 *
 */
public class ProvinceDaoHelper extends BaseSQLiteOpenHelper implements DatabaseConstants {

    protected static final String TABLE_NAME = "province";

    protected static final String PRONAME = "ProName";
    protected static final String PROSORT = "ProSort";
    protected static final String PROREMARK = "ProRemark";

    // 定义一个常量，包含数据表的所有列
    protected static final String[] ALL_COLUMS = { PRONAME, PROSORT, PROREMARK};

    /**
     * ProName is the primary key, so inserting a second row with the same province name fails with
     * a constraint error. The statement names the table literally rather than through TABLE_NAME,
     * so the two must change together.
     */
    protected static final String CREATESQL = "CREATE TABLE province ("
            + "ProName varchar(50) NOT NULL,"
            + "ProSort TEXT, "
            + "ProRemark varchar(50), "
            + "CONSTRAINT sqlite_autoindex_T_Province_1 PRIMARY KEY ("
            + PRONAME
            + "));";

    public ProvinceDaoHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        onCreate(this.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!this.tabIsExist(db, TABLE_NAME)) {
           // Logged at error level because reaching this branch means the table was missing when
           // the helper opened the database.
           Log.e(EMS_TAG, "数据库无省份表!");
           db.execSQL(CREATESQL);
           db.execSQL(".import assets/province.csv province");
        }
    }

    @Override
    public boolean tabIsExist(SQLiteDatabase db, String tabName) {
        boolean result = false;
        // A null name returns false at once, without touching the database.
        if (tabName == null) {
            return result;
        }
        Cursor cursor = null;
        String sql = "select count(*) as c from sqlite_master where type='table' and name = ?";
        try {
            cursor = db.rawQuery(sql, new String[] { tabName.trim() });
            // count(*) always yields exactly one row, so the count decides the result; 0 keeps
            // result false.
            if (cursor.moveToNext()){
                int count = cursor.getInt(0);
                if (count > 0){
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.e(EMS_TAG, e.getMessage());
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return result;
    }
}
