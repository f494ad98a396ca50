/*
 * Creates the address-book table Z_MB_USER_ADDRESS_BOOK on first use. The constructor opens a
 * writable database and passes it straight to onCreate. onCreate asks tabIsExist whether
 * sqlite_master already lists the table and issues the CREATE only when it does not, so building
 * the helper again leaves existing rows alone.
 */
package com.cn.quaroro.ems.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 通讯录表
 *
 */
public class AddressDaoHelper extends BaseSQLiteOpenHelper implements DatabaseConstants {

    protected static final String TABLE_NAME = "Z_MB_USER_ADDRESS_BOOK";

    /**
     * The order here differs from the CREATE statement's column order. A cursor that uses this
     * array as its projection returns mobile at index 0 and psegCode at index 11, not the table's
     * physical order.
     */
    protected static final String[] ALL_COLUMS = { "mobile", "name", "address", "logName", "prov", "provCode", "city", "cityCode", "county", "countyCode", "street", "psegCode" };

    private AssetManager assetManager = null;

    public AddressDaoHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        assetManager = context.getAssets();
        // Calling onCreate directly makes the table exist as soon as the helper is built, even
        // when the database file already existed; the existence check makes a second call
        // harmless.
        onCreate(this.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!this.tabIsExist(db, TABLE_NAME)) {
            // SQLite gives VARCHAR2(n) columns text affinity and does not enforce the length, so a
            // 60-character address is stored whole; only mobile and name reject nulls.
            db.execSQL("Create  TABLE " + TABLE_NAME + " ("
                    + "[prov] VARCHAR2(50),"
                    + "[provCode] VARCHAR2(50),"
                    + "[city] VARCHAR2(50),"
                    + "[cityCode] VARCHAR2(50),"
                    + "[county] VARCHAR2(50),"
                    + "[countyCode] VARCHAR2(50),"
                    + "[street] VARCHAR2(50), "
                    + "[mobile] VARCHAR2(50) NOT NULL,"
                    + "[name] VARCHAR2(50) NOT NULL,"
                    + "[address] VARCHAR2(50),"
                    + "[logName] VARCHAR2(50),"
                    + "[psegCode]  VARCHAR2(20) );");
        }

    }

    @Override
    public boolean tabIsExist(SQLiteDatabase db, String tabName) {
        boolean result = false;
        if (tabName == null) {
            return result;
        }
        Cursor cursor = null;
        // The lookup uses SQLite's default binary comparison, so case must match exactly: "user"
        // does not find a table created as "User".
        String sql = "select count(*) as c from sqlite_master where type='table' and name = ?";
        try {
            // The name is trimmed first, so " Z_MB_USER_ADDRESS_BOOK " with surrounding spaces
            // still matches.
            cursor = db.rawQuery(sql, new String[] { tabName.trim() });
            if (cursor.moveToNext()){
                int count = cursor.getInt(0);
                if (count > 0){
                    result = true;
                }
            }
        } catch (Exception e) {
            // Any query failure is logged and yields false, so onCreate would then attempt the
            // CREATE again.
            Log.e(EMS_TAG, e.getMessage());
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return result;
    }
}
