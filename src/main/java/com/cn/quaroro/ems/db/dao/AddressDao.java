/*
 * Stores and reads one mailing address per login name in the Z_MB_USER_ADDRESS_BOOK table.
 * saveAddressBook deletes any rows for that login name before it inserts, so FindAddressBook
 * normally finds at most one row and returns the first one it reads. Each method gets the database
 * through the inherited helper. Each method also catches exceptions and logs them, then falls back
 * to null or 0 instead of throwing.
 */
package com.cn.quaroro.ems.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cn.quaroro.ems.db.AddressDaoHelper;
import com.cn.quaroro.ems.model.AddressBook;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址簿Dao
 */
public class AddressDao extends AddressDaoHelper{
	
	/**
	 * Uses the fixed file name ems.db3 and version 5, the same pair every DAO here passes, so they
	 * all open one database file.
	 */
	public AddressDao(Context context) {
		super(context, "ems.db3", null, 5);
	}
	
	public AddressDao(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
		super(context, dbName, factory, dbVersion);
	}
	
	/**
	 * 获取登录用户的邮寄地址
	 * @return
	 */
	public AddressBook FindAddressBook(String LogName) {		
		Cursor cursor = null;
		List<AddressBook> addresslist = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();	
			// String.valueOf turns a null login name into the text "null", so the query then
			// matches only rows stored with that literal value.
			cursor = db.query("Z_MB_USER_ADDRESS_BOOK", ALL_COLUMS, " logName=?", new String[]{String.valueOf(LogName)}, null, null, null);
			if (cursor.getCount() > 0) {
				addresslist = new ArrayList<AddressBook>();
				while (cursor.moveToNext()) {
					AddressBook addressMap = new AddressBook();
					// Column indexes 0 to 11 assume the inherited ALL_COLUMS lists mobile, name,
					// address and logName, then province through psegCode, in this order.
					// Reordering that array shifts every field.
					addressMap.setMobile(cursor.getString(0));
					addressMap.setName(cursor.getString(1));
					addressMap.setAddress(cursor.getString(2));
					addressMap.setLogName(cursor.getString(3));
					addressMap.setProvince(cursor.getString(4));
					addressMap.setProvCode(cursor.getString(5));
					addressMap.setCity(cursor.getString(6));
					addressMap.setCityCode(cursor.getString(7));
					addressMap.setCounty(cursor.getString(8));
					addressMap.setCountyCode(cursor.getString(9));
					addressMap.setStreet(cursor.getString(10));
					addressMap.setPsegCode(cursor.getString(11));					
					addresslist.add(addressMap);
					
				}
			}
		} catch (Exception e) {
			Log.e("ems", e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		
		// Returns null when no row matched or the query failed before the list was built.
		// Otherwise only the first row is returned, even if several exist.
		return addresslist==null?null:addresslist.get(0);
	}
	
	/**
	 * 保存地址
	 * 
	 * @param addressBook
	 *            地址对象
	 */
	public long saveAddressBook(AddressBook addressBook) {
		long rowId = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			if (null != addressBook) {
				//首先删除该用户所有已存在的地址
				db.delete("Z_MB_USER_ADDRESS_BOOK", " logName = ?", new String[]{String.valueOf(addressBook.getLogName())});
				ContentValues values = new ContentValues();
				values.put("mobile", addressBook.getMobile());
				values.put("name", addressBook.getName());
				values.put("address", addressBook.getAddress());
				values.put("logName", addressBook.getLogName());
				values.put("prov", addressBook.getProvince());
				values.put("provCode", addressBook.getProvCode());
				values.put("city", addressBook.getCity());
				values.put("cityCode", addressBook.getCityCode());
				values.put("county", addressBook.getCounty());
				values.put("countyCode", addressBook.getCountyCode());
				values.put("street", addressBook.getStreet());
				values.put("psegCode", addressBook.getPsegCode());
				// insert returns the new row id, or -1 if SQLite rejects the row. rowId stays 0
				// when addressBook is null or an exception is thrown. Province is written to the
				// column named prov.
				rowId = db.insert("Z_MB_USER_ADDRESS_BOOK", null, values);
			}
		} catch (Exception e) {
			Log.e("ems", e.getMessage());
		}
		return rowId;
	}
	
	/**
	 * 删除地址
	 * 
	 * @param addressBook
	 *            地址对象
	 */
	public long deleteAddressBook(AddressBook addressBook) {
		long rowId = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Removes the given user's rows only. The return value is always 0.
			if (addressBook != null) {
				//删除地址簿
				db.delete("Z_MB_USER_ADDRESS_BOOK", " logName = ?", new String[]{String.valueOf(addressBook.getLogName())});
			}
		} catch (Exception e) {
			Log.e("ems", e.getMessage());
		}
		return rowId;
	}

}
