/*
 * Creates a one-column table for a device identifier string of up to 100 characters. The
 * constructor itself invokes onCreate, and the existence check there means the table is created at
 * most once per database file.
 */
package com.cn.quaroro.ems.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 设备ID表
 *
 */
public class MobileUniqueIdDaoHelper extends BaseSQLiteOpenHelper implements DatabaseConstants {

    protected static final String TABLE_NAME = "tb_mobileUniqueId";

    protected static final String CREATESQL = "create table " + TABLE_NAME + " (mobileUniqueId VARCHAR2(100))";

    public MobileUniqueIdDaoHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        onCreate(this.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!this.tabIsExist(db, TABLE_NAME)) {
            db.execSQL(CREATESQL);
        }
    }
}
