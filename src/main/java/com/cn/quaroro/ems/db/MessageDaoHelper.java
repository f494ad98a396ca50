/*
 * Creates the push-message table tb_push_message when the constructor opens the database and the
 * inherited tabIsExist reports it absent; rows are neither loaded nor changed here.
 */
package com.cn.quaroro.ems.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 *
 * tb_push_message
 */
public class MessageDaoHelper extends BaseSQLiteOpenHelper implements DatabaseConstants {

    protected static final String TABLE_NAME = "tb_push_message";

    /**
     * The type "long" matches none of SQLite's integer, text, blob or real type keywords, so id
     * gets numeric affinity; with no primary key, duplicate ids are accepted.
     */
    protected static final String CREATESQL = "create table "+TABLE_NAME+" (id long ,  title VARCHAR2(20) , context   VARCHAR2(50), url   VARCHAR2(50), type VARCHAR2(1),  flag  VARCHAR2(1),revceive_date   VARCHAR2(20),mailNum  VARCHAR2(30), action VARCHAR2(30))";

    public MessageDaoHelper(Context context, String name,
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
