/*
 * Keeps a history of tracked mail numbers in tb_mail_query, each with a save time and a subscribe
 * flag. Saving a number removes its old row and inserts one with a fresh timestamp. findMails
 * orders by create_date descending, so recently saved numbers come first, ten per page.
 * deleteMailsBy50 trims the history by that same order, and updateMessage marks one number as
 * subscribed. The methods are synchronized on the DAO instance, so they serialize only calls made
 * through the same object.
 */
package com.cn.quaroro.ems.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import com.cn.quaroro.ems.db.MailQueryDaoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮件查询记录Dao
 */
public class MailQueryDao extends MailQueryDaoHelper {
	
	public MailQueryDao(Context context) {
		super(context, "ems.db3", null,
				5);
	}
	
	public MailQueryDao(Context context, String dbName,
			SQLiteDatabase.CursorFactory factory, int dbVersion) {
		super(context, dbName, factory, dbVersion);
	}
	
	/**
	 * 保存邮件查询记录
	 * 
	 * @param mails
	 *            邮件记录列表
	 */
	public synchronized  void saveMailQuery(List<Map<String, String>> mails) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (mails != null) {
			for (int i = 0; i < mails.size(); i++) {
				// Deleting first keeps one row per mail number; without it, repeated saves would
				// list the same number several times.
				db.delete("tb_mail_query", "mail_num = ? ",
						new String[] { mails.get(i).get("mail_num") });
				ContentValues values = new ContentValues();
				values.put("mail_num", mails.get(i).get("mail_num"));
				// The zero-padded 24-hour text format sorts as text in time order, which the
				// create_date ordering relies on.
				values.put("create_date", DateFormat.format(
						"yyyy-MM-dd kk:mm:ss", new java.util.Date()).toString());
				// A missing subscribe value is stored as "0".
				values.put("subscribe",mails.get(i).get("subscribe") == null ? "0" : mails.get(i).get("subscribe"));
				db.insert("tb_mail_query", null, values);
				
			}			
		}
	}
	
	/**
	 * 删除邮件查询记录
	 * 
	 * @param mail
	 *            邮件号
	 */
	public synchronized  void deleteMailQuery(String mail) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (mail != null) {		
			db.delete("tb_mail_query", "mail_num = ? ", new String[]{mail});
				
			}			
		
	}
	
	/**
	 * 获取快递查询列表
	 * 
	 * @return
	 */
	public synchronized List<Map<String, String>> findMails(int pageNo) {
		Cursor cursor = null;
		List<Map<String, String>> list = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// The single entry names both columns, so the cursor has columns 0 and 1. The limit
			// string is offset then count: page 3 gives "20 , 10", which reads rows 21 to 30.
			cursor = db.query("tb_mail_query", new String[] { "mail_num,subscribe" }, null,
					null, null, null, "create_date  desc " ,(pageNo - 1) * 10 + " , 10 ");
			if (cursor.getCount() > 0) {
				list = new ArrayList<Map<String, String>>();
				while (cursor.moveToNext()) {
					Map<String, String> resultMap = new HashMap<String, String>();
					resultMap.put("mail_num", cursor.getString(0));
					resultMap.put("subscribe", cursor.getString(1));
					list.add(resultMap);
				}
			}
		} catch (Exception e) {
			Log.e("ems", e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		
		// Returns null when the page is empty or the query fails.
		return list;
		
	}
	
	/**
	 * 只保留前50条消息，其余的删除
	 * 
	 * @return
	 */
	public synchronized void deleteMailsBy50() {
		
			SQLiteDatabase db = this.getWritableDatabase();
			// The subquery skips the 50 newest rows by create_date and selects up to the next 100
			// mail numbers, which are then deleted.
			String sql = "DELETE  from  tb_mail_query where mail_num in " +
				    "(select mail_num from tb_mail_query ORDER BY create_date  desc  limit 50,100 )";
			db.execSQL(sql);
	}
	
	
	/**
	 * 修改邮件订阅状态
	 *
	 */
	public synchronized void updateMessage(String mail_num)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("subscribe","1");
		// Sets subscribe to "1" for the given number. A number with no row changes nothing, and
		// nothing is inserted.
		db.update("tb_mail_query", contentValues, " mail_num=? ", new String[]{mail_num});
	}
}
