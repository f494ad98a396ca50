/*
 * Creates the mail-query table, which holds a required mail number, a creation date and a
 * one-character subscribe field. The constructor calls onCreate directly on the writable database,
 * and the existence check there leaves an existing table untouched on later constructions.
 */
package com.cn.quaroro.ems.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 邮件查询记录表
 *
 */
public class MailQueryDaoHelper extends BaseSQLiteOpenHelper implements DatabaseConstants {

    protected static final String TABLE_NAME = "tb_mail_query";

    protected static final String CREATESQL = "create table " + TABLE_NAME
            + " (mail_num VARCHAR2(30) not null, create_date VARCHAR2(20), subscribe VARCHAR2(1))";

    public MailQueryDaoHelper(Context context, String name,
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
