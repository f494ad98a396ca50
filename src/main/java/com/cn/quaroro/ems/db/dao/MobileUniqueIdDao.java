/*
 * Keeps a single device id in tb_mobileUniqueId. SaveUniqueId empties the table before inserting.
 * FindUniqueId reads the last row its cursor returns, so it normally sees just that one value.
 */
package com.cn.quaroro.ems.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.quaroro.ems.db.MobileUniqueIdDaoHelper;

import org.json.JSONException;

/**
 * 设备ID—Dao
 */
public class MobileUniqueIdDao extends MobileUniqueIdDaoHelper {

	public MobileUniqueIdDao(Context context) {
		super(context, "ems.db3", null, 5);
	}

	public MobileUniqueIdDao(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
		super(context, dbName, factory, dbVersion);
	}

	/**
	 * 保存设备ID
	 * 
	 * @param params  设备ID
	 * 
	 * @throws JSONException
	 */
	public synchronized boolean SaveUniqueId(String params) throws JSONException {
		boolean result = false;
		SQLiteDatabase db = this.getWritableDatabase();
		if (null != params) {
			// Clearing all rows first leaves at most one id stored after a save.
			db.delete("tb_mobileUniqueId", null, null);
			ContentValues values = new ContentValues();
			values.put("mobileUniqueId", params);
			db.insert("tb_mobileUniqueId", null, values);
			// Returns true whenever params is non-null; the row id returned by insert is not
			// checked.
			result = true;
		}

		return result;
	}
	
	/**
	 * 获取设备ID
	 */
	public synchronized  String FindUniqueId() {
		Cursor cursor = null;
		String paramsMap = null;
		String[] colums = new String[] { "mobileUniqueId" };	
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query("tb_mobileUniqueId", colums,
					null, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {									
					paramsMap = cursor.getString(0);
				}
			}
		} catch (Exception e) {
		} finally {
			closeCursor(cursor);
		}
		// Returns null when the table is empty or the query throws, since the catch block is
		// empty.
		return paramsMap;

	}
}
