/*
 * Holds the schema for the login-record table user and creates it the first time a helper is built
 * against a database that lacks it. The constructor's explicit onCreate call and the sqlite_master
 * lookup in tabIsExist work together so creation happens once. Later constructions find the table
 * and do nothing.
 */
package com.cn.quaroro.ems.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 登录信息表
 *
 */
public class UserDaoHelper extends BaseSQLiteOpenHelper implements DatabaseConstants {

    protected static final String TABLE_NAME = "user";

    protected static final String MOBILE = "mobile";
    protected static final String PASSWORD = "password";
    protected static final String ISPWD = "isPwd";
    protected static final String ISAUTOLOGIN = "isAutoLogin";
    protected static final String FLAG = "flag";

    // 定义一个常量，包含数据表的所有列
    protected static final String[] ALL_COLUMS = { MOBILE, PASSWORD, ISPWD, ISAUTOLOGIN, FLAG };

    private AssetManager assetManager = null;

    public UserDaoHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        assetManager = context.getAssets();
        onCreate(this.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!this.tabIsExist(db, TABLE_NAME)) {
            // There is no primary key or unique constraint, so several rows may share one mobile.
            // mobile and password must be non-null, and SQLite does not enforce the declared
            // lengths.
            db.execSQL("CREATE TABLE user ("
                    + "[mobile] VARCHAR(11) NOT NULL,"
                    + "[password]  VARCHAR(30) NOT NULL,"
                    + "[isPwd] CHAR(1),"
                    + "[flag] CHAR(1),"
                    + "[isAutoLogin] CHAR(1));");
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
            // Passing the name as a bound argument rather than joining it into the SQL keeps
            // quotes inside the name from changing the statement.
            cursor = db.rawQuery(sql, new String[] { tabName.trim() });
            if (cursor.moveToNext()){
                int count = cursor.getInt(0);
                if (count > 0){
                    result = true;
                }
            }
        } catch (Exception e) {
            // A failed lookup is treated as "table missing", which sends onCreate down the create
            // path.
            Log.e(EMS_TAG, e.getMessage());
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }
        return result;
    }
}
