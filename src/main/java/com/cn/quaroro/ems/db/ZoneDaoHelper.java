/*
 * Sets up the region-code table Z_LOC_COUNTY. The constructor opens a writable database and calls
 * onCreate. When tabIsExist finds no such table, onCreate creates it and passes zone.txt and the
 * database to readFromAsset. Because the load is tied to creation, a table that already exists is
 * never refilled, so changes to the asset reach existing databases only if the table is dropped
 * first.
 */
package com.cn.quaroro.ems.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 地区码表
 *
 */
public class ZoneDaoHelper extends BaseSQLiteOpenHelper implements DatabaseConstants {

    protected static final String TABLE_NAME = "Z_LOC_COUNTY";

    /**
     * COUNTY_CODE is the only non-null column, but it has no unique constraint, so repeated codes
     * are stored as separate rows.
     */
    protected static final String CREATESQL = "create table "+TABLE_NAME+" ( COUNTY_CODE VARCHAR2(10) not null,"
            + "  CN_NAME     VARCHAR2(40),"
            + "  EN_NAME     VARCHAR2(20),"
            + "  PROV_CODE   VARCHAR2(5),"
            + "  CITY_CODE   VARCHAR2(10),"
            + " POSTCODE    VARCHAR2(10) )";

    private AssetManager assetManager = null;

    public ZoneDaoHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        assetManager = context.getAssets();
        onCreate(this.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!this.tabIsExist(db, TABLE_NAME)) {
           db.execSQL(CREATESQL);
           // This runs only right after the CREATE, so rows from the asset are never added twice
           // to the same table.
           readFromAsset("zone.txt", db);
        }
    }

    @Override
    public boolean tabIsExist(SQLiteDatabase db, String tabName) {
        boolean result = false;
        if (tabName == null) {
            return result;
        }
        Cursor cursor = null;
        String sql = "select count(*) as c from sqlite_master where type='table' and name = ?";
        try {
            cursor = db.rawQuery(sql, new String[] { tabName.trim() });
            if (cursor.moveToNext()){
                int count = cursor.getInt(0);
                if (count > 0){
                    result = true;
                }
            }
        } catch (Exception e) {
            // Returning false after an error makes onCreate attempt the CREATE even if the table
            // exists.
            Log.e(EMS_TAG, e.getMessage());
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return result;
    }
}
