/*
 * Reads and writes the login record in the shared ems.db3 database at version 5, through table and
 * column constants inherited from UserDaoHelper. Saving appends a row, so the newest login is the
 * last row, which FindUser reads. DelUser clears all rows, and UpdateUser turns auto-login off on
 * every row.
 */
package com.cn.quaroro.ems.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cn.quaroro.ems.db.UserDaoHelper;
import com.cn.quaroro.ems.model.User;

/**
 * 登录信息Dao
 */
public class UserDao extends UserDaoHelper {

	public UserDao(Context context) {
		super(context, "ems.db3", null, 5);
	}

	/**
	 * 读取最近登录的用户，没有时返回null
	 */
	public User FindUser() {
		Cursor cursor = null;
		User user = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// The column indexes 0 to 4 read below require ALL_COLUMS to list mobile, password,
			// isPwd, isAutoLogin and flag in that order.
			cursor = db.query(TABLE_NAME, ALL_COLUMS, null, null, null, null, null);
			// No ordering is requested, so "last" means the last row in the table's natural order.
			// An empty table leaves user null.
			if (cursor.moveToLast()) {
				user = new User();
				user.setMobile(cursor.getString(0));
				user.setPassword(cursor.getString(1));
				user.setIsPwd(cursor.getString(2));
				user.setIsAutoLogin(cursor.getString(3));
				user.setFlag(cursor.getString(4));
			}
		} catch (Exception e) {
			// Query errors are only logged, and the caller receives null as if no user were
			// stored.
			Log.e(EMS_TAG, e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return user;
	}

	/**
	 * 保存用户，返回行号（失败为-1）
	 */
	public Long SaveUser(User user) {
		ContentValues values = new ContentValues();
		values.put(MOBILE, user.getMobile());
		values.put(PASSWORD, user.getPassword());
		values.put(ISPWD, user.getIsPwd());
		values.put(ISAUTOLOGIN, user.getIsAutoLogin());
		values.put(FLAG, user.getFlag());
		// insert returns -1 on failure rather than throwing. The int-free long result is boxed
		// into Long.
		return this.getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	/**
	 * 删除所有用户，返回删除的行数
	 */
	public Long DelUser() {
		return (long) this.getWritableDatabase().delete(TABLE_NAME, null, null);
	}

	/**
	 * 取消自动登录，返回修改的行数
	 */
	public Long UpdateUser() {
		ContentValues values = new ContentValues();
		values.put(ISAUTOLOGIN, "0");
		// The null where clause updates every row, so all stored users lose auto-login.
		return (long) this.getWritableDatabase().update(TABLE_NAME, values, null, null);
	}
}
