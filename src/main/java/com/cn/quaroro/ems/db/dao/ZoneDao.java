/*
 * Lists the counties of a city from Z_LOC_COUNTY and finds a county's numeric code from a
 * free-text name. getCountyCode fetches the list through getCountys. It then returns the first
 * entry where one of the two names contains the other.
 */
package com.cn.quaroro.ems.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cn.quaroro.ems.db.ZoneDaoHelper;
import com.cn.quaroro.ems.model.AddressPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 区县Dao
 */
public class ZoneDao extends ZoneDaoHelper{
	
	public ZoneDao(Context context) {
		super(context, "ems.db3", null, 5);
	}
	
	public ZoneDao(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
		super(context, dbName, factory, dbVersion);
	}
	
	/**
	 * 根据城市编码获取区县列表
	 * @return
	 */
	public List<AddressPojo> getCountys(String cityId) {		
		Cursor cursor = null;
		List<AddressPojo> addresslist = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();	
			cursor = db.query("Z_LOC_COUNTY", new String[]{"COUNTY_CODE","CN_NAME"}, "city_code=?",new String[]{cityId}, null,null,null);
			if (cursor.getCount() > 0) {
				addresslist = new ArrayList<AddressPojo>();
				while (cursor.moveToNext()) {
					AddressPojo addressMap = new AddressPojo();
					// COUNTY_CODE is converted with Integer.valueOf. A value that is not a number
					// throws, the catch logs it, and the list read up to that row is returned.
					addressMap.setID(Integer.valueOf(cursor.getString(0)));
					addressMap.setValue(cursor.getString(1));		
					addresslist.add(addressMap);
					
				}
			}
		} catch (Exception e) {
			Log.e("ems", e.getMessage());
		} finally {
			closeCursor(cursor);
		}
		
		// Returns null instead of an empty list when the city has no counties or the query failed.
		return addresslist;
	}
	
	public int getCountyCode(String cityCode, String county) {
		int re_id = 0;
		List<AddressPojo> addressPojos = this.getCountys(cityCode);
		if(addressPojos!=null){
			for(int i=0;i<addressPojos.size();i++){
				// Empty names are skipped, since any string contains "". A null county throws
				// NullPointerException once the list has entries. For example, "Xuanwu District"
				// contains "Xuanwu", so that entry's code is returned; with no match the result
				// stays 0.
				if(!"".equals(addressPojos.get(i).getValue())
					&&(county.contains(addressPojos.get(i).getValue())||addressPojos.get(i).getValue().contains(county))){
					re_id = addressPojos.get(i).getID();
					break;
				}
			}
		}
		return re_id;
	}

}
