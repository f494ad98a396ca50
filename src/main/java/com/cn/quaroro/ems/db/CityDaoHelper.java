/*
 * Helper for the city code table. The constructor opens the writable database and calls onCreate
 * itself. When Z_LOC_CITY is missing, onCreate creates it and then loads its rows from the
 * city.txt asset, so the data is loaded once per database.
 */
package com.cn.quaroro.ems.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 城市码表
 *
 */
public class CityDaoHelper extends BaseSQLiteOpenHelper implements DatabaseConstants {

    protected static final String TABLE_NAME = "Z_LOC_CITY";

    protected static final String CREATESQL = "create table " + TABLE_NAME + " ( CITY_CODE VARCHAR2(10) not null,"
            + "  CN_NAME     VARCHAR2(40),"
            + "  PROV_CODE   VARCHAR2(5) )";

    public CityDaoHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        onCreate(this.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!this.tabIsExist(db, TABLE_NAME)) {
            db.execSQL(CREATESQL);
            // Runs after the create statement so that each asset line can insert into the new
            // table.
            readFromAsset("city.txt", db);
        }
    }
}
