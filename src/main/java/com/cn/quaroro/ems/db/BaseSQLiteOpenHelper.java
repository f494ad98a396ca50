/*
 * Base for helpers whose subclasses each create one table in a shared database file. tabIsExist
 * checks sqlite_master, so a subclass's onCreate can run on every construction without duplicating
 * tables. onUpgrade just reruns onCreate, so a version bump only adds tables that are missing and
 * never alters existing ones. readFromAsset seeds a freshly created table from a text asset.
 */
package com.cn.quaroro.ems.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 所有表共用一个数据库，各表的Helper在构造时自行建表
 */
public abstract class BaseSQLiteOpenHelper extends SQLiteOpenHelper implements DatabaseConstants {

    /**
     * Kept only so readFromAsset can reach the app's assets.
     */
    private Context context = null;

    public BaseSQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public boolean tabIsExist(SQLiteDatabase db, String tabName) {
        boolean result = false;
        // A null name is reported as "no such table" without touching the database.
        if (tabName == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            // The name is trimmed and bound as a parameter. count(*) always yields one row, so the
            // count alone decides the result.
            cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name = ?",
                    new String[] { tabName.trim() });
            result = cursor.moveToNext() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            // Any query error is logged, and the method then reports the table as absent.
            Log.e(EMS_TAG, e.getMessage());
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 逐行执行资源文件中的SQL语句（GBK编码）
     */
    protected void readFromAsset(String fileName, SQLiteDatabase database){
        String sqlUpdate = null;
        try {
            // Opens the asset through the context saved by the constructor.
            InputStream in = context.getAssets().open(fileName);
            // The asset is decoded as GBK. A file in another encoding would insert mis-decoded
            // text.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "GBK"));
            // All statements run in one transaction, so they are committed together.
            database.beginTransaction();
            //开始文件读取
            while((sqlUpdate = bufferedReader.readLine()) != null){
                // Each non-empty line must be one complete SQL statement, because it is passed to
                // execSQL as is. Blank lines are skipped.
                if (!TextUtils.isEmpty(sqlUpdate)){
                    database.execSQL(sqlUpdate);
                }
            }

            // Without marking success, endTransaction would roll back every statement run above.
            database.setTransactionSuccessful();
            database.endTransaction();
            //关闭读取流
            bufferedReader.close();
            in.close();
        } catch (IOException e) {
            // sqlUpdate holds the last line read when the error occurred, or null if opening the
            // asset failed.
            Log.e(EMS_TAG, sqlUpdate);
            Log.e(EMS_TAG, e.getMessage());
        }
    }
}
