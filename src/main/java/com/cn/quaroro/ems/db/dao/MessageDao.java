/*
 * Stores push messages in tb_push_message and serves them to message lists, unread counts and read
 * marks. saveMessage inserts each message with flag "0", findCountMessage counts those flags, and
 * updateMessage sets one message's flag to "1". Two paged readers return rows as maps keyed by
 * column name, newest first by revceive_date. groupMessage returns one row per mail number, and
 * queryMessage returns the messages of a single mail number. deleteMessage trims old rows and
 * deleteOneMessage drops every message of one mail number.
 */
package com.cn.quaroro.ems.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import com.cn.quaroro.ems.db.MessageDaoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息
 */
public class MessageDao extends MessageDaoHelper {

	public MessageDao(Context context) {
		super(context, "ems.db3", null,
				5);
	}

	public MessageDao(Context context, String dbName,
			SQLiteDatabase.CursorFactory factory, int dbVersion) {
		super(context, dbName, factory, dbVersion);
	}

	/**
	 * 获取订阅的消息列表
	 * 
	 * @return
	 */
	public synchronized  List<Map<String, Object>> groupMessage(int pageNo) {
		Cursor cursor = null;
		List<Map<String, Object>> list = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Grouping by mailNum yields one row per mail number. The limit "(pageNo - 1) * 10 ,
			// 10" skips earlier pages, so page 2 reads rows 11 to 20 of the grouped result.
			cursor = db.query("tb_push_message", new String[] {
					"title", "context", "url",
					"type", "flag", "revceive_date",
					"id", "action", "mailNum" },
					null, null, "mailNum", null, "revceive_date"
							+ "  desc ", (pageNo - 1) * 10 + " , 10 ");
			if (cursor.getCount() > 0) {
				list = new ArrayList<Map<String, Object>>();
				while (cursor.moveToNext()) {
					Map<String, Object> resultMap = new HashMap<String, Object>();
					resultMap.put("title", cursor.getString(0));
					resultMap.put("context", cursor.getString(1));
					resultMap.put("url", cursor.getString(2));
					resultMap.put("type", cursor.getString(3));
					resultMap.put("flag", cursor.getString(4));
					resultMap.put("revceive_date", cursor.getString(5));
					resultMap.put("id", cursor.getString(6));
					resultMap.put("action", cursor.getString(7));
					resultMap.put("mailNum", cursor.getString(8));
					list.add(resultMap);
				}
			}
		} catch (Exception e) {
			Log.e("ems", e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		// Returns null rather than an empty list when the page has no rows or the query fails.
		return list;

	}
	/**
	 * 获取最新消息的id
	 * 
	 * @return
	 */
	public synchronized String idMessage() {
	    // Returns "0" when the table is empty or the query fails.
	    String  id ="0";
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.query("tb_push_message",
					new String[] { "id" }, null,
					null, null, null, "id" + "  desc ", null);
			if (cursor.getCount() > 0) {
				
				if (cursor.moveToNext()) {
					id = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			Log.e("ems", e.getMessage());
		} finally {
			closeCursor(cursor);
		}

		return id;

	}
	/**
	 * 获取已订邮件对应的消息列表
	 * 
	 * @return
	 */
	public synchronized  List<Map<String, Object>> queryMessage(String mailNum,
			int pageNo) {
		Cursor cursor = null;
		List<Map<String, Object>> list = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Uses the same column order and map keys as groupMessage, so callers can render both
			// lists the same way.
			cursor = db.query("tb_push_message", new String[] {
					"title", "context", "url",
					"type", "flag", "revceive_date",
					"id", "action", "mailNum" },
					" mailNum=? ", new String[] { mailNum },
					null, null, "revceive_date" + "  desc ", (pageNo - 1) * 10
							+ " , 10 ");
			if (cursor.getCount() > 0) {
				list = new ArrayList<Map<String, Object>>();
				while (cursor.moveToNext()) {
					Map<String, Object> resultMap = new HashMap<String, Object>();
					resultMap.put("title", cursor.getString(0));
					resultMap.put("context", cursor.getString(1));
					resultMap.put("url", cursor.getString(2));
					resultMap.put("type", cursor.getString(3));
					resultMap.put("flag", cursor.getString(4));
					resultMap.put("revceive_date", cursor.getString(5));
					resultMap.put("id", cursor.getString(6));
					resultMap.put("action", cursor.getString(7));
					resultMap.put("mailNum", cursor.getString(8));
					list.add(resultMap);
				}
			}
		} catch (Exception e) {
			Log.e("ems", e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return list;
	}

	/**
	 * 保存消息
	 * 
	 * @param params
	 */
	public synchronized  void saveMessage(Map<String, String> params) {
		SQLiteDatabase db = this.getWritableDatabase();
		String type = params.get("type");
		
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");		
			if (params != null) {
				ContentValues values = new ContentValues();
				values.put("type", type);
				values.put("id", params.get("id"));
                Log.e("aaaa", params.get("id").toString());
				// The content parameter is stored in the column named context. Flag "0" marks the
				// message unread for findCountMessage.
				values.put("context", params.get("content"));
				values.put("mailNum", params.get("mailNum"));
				values.put("flag", "0");
				// Type "3" messages take their time from the "time" parameter, parsed as a
				// 14-digit yyyyMMddHHmmss string and rewritten in the stored format. If parsing
				// fails, the exception lands in the catch below and the message is not inserted.
				// Other types get the current time and store title and url instead of action.
				if (type.equals("3")) {
					values.put("title", "");
					values.put("url", "");
					values.put("action", params.get("action"));
					values.put("revceive_date", DateFormat.format("yyyy-MM-dd kk:mm:ss",f.parse(params.get("time").toString()) ).toString());
				} else {
					values.put("title", params.get("title"));
					values.put("url", params.get("url"));
					values.put("action", "");
					values.put("revceive_date", DateFormat.format("yyyy-MM-dd kk:mm:ss", new java.util.Date()).toString());
				}
				db.insert("tb_push_message", null, values);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public synchronized  String findCountMessage() {
		Cursor cursor = null;
		String num = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// count(1) always returns one row, so num holds the unread count as text. It stays
			// null only when the query throws.
			cursor = db.query("tb_push_message", new String[] { "count(1)" },
					" flag ='0'", null, null, null, null,
					null);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					num = cursor.getString(0);
				}
				return num;
			}
		} catch (Exception e) {
			Log.e("ems", e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		return num;
	}
	
	
	/**
	 * 修改消息已读状态
	 *
	 */
	public synchronized void updateMessage(String id)
	{
		SQLiteDatabase db = this.getWritableDatabase();	
		String sql = "update tb_push_message set flag='1' where id = ?";	
		// The id is bound as a parameter; an id with no row changes nothing.
		db.execSQL(sql, new Object[]{id});
	}
	
	/**
	 * 只保留前十五条消息，其余的删除
	 *
	 */
	public synchronized void deleteMessage(Map<String, String> params)
	{	
			SQLiteDatabase db = this.getWritableDatabase();	
			// Rows are ranked by revceive_date, newest first. The subquery skips the first 15 and
			// takes up to the next 100 ids, which are deleted.
			String sql = "DELETE  from  tb_push_message where id in " +
				    "(select id from tb_push_message ORDER BY revceive_date  desc  limit 15,100 )";	
			db.execSQL(sql);
	}
	
	/**
	 * 删除该邮件号关联的消息
	 *
	 */
	public synchronized void deleteOneMessage(final String mailNum){
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every message tied to the mail number, read or unread.
		String sql = "DELETE  from  tb_push_message where mailNum=?";
		db.execSQL(sql, new Object[]{mailNum});
	}
}
