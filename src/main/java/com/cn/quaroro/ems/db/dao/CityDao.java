/*
 * Looks up the cities of a province in Z_LOC_CITY and matches a free-text city name against them
 * to find its numeric code. getCityCode reuses getCitys and scans the list in query order.
 */
package com.cn.quaroro.ems.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cn.quaroro.ems.db.CityDaoHelper;
import com.cn.quaroro.ems.model.AddressPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市Dao
 */
public class CityDao extends CityDaoHelper{
	
	public CityDao(Context context) {
		super(context, "ems.db3", null, 5);
	}
	
	public CityDao(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
		super(context, dbName, factory, dbVersion);
	}
	
	/**
	 * 根据省份编码获取城市列表
	 * @return
	 */
	public List<AddressPojo> getCitys(String proId) {		
		Cursor cursor = null;
		List<AddressPojo> addresslist = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();	
			cursor = db.query("Z_LOC_CITY", new String[]{"CITY_CODE","CN_NAME"}, "PROV_CODE=?", new String[]{proId}, null, null, null);
			if (cursor.getCount() > 0) {
				addresslist = new ArrayList<AddressPojo>();
				while (cursor.moveToNext()) {
					AddressPojo addressMap = new AddressPojo();
					// CITY_CODE is parsed as an integer. A non-numeric code throws, the catch logs
					// it, and the rows read so far are returned.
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
		
		// Returns null, not an empty list, when the province has no cities or the query failed.
		return addresslist;
	}
	
	public int getCityCode(String provCode, String city) {
		int re_id = 0;
		List<AddressPojo> addressPojos = this.getCitys(provCode);
		if(addressPojos!=null){
			for(int i=0;i<addressPojos.size();i++){
				// Matching works both ways, so "Nanjing" and "Nanjing City" match each other.
				// Empty names are skipped because every string contains "". The first hit wins, 0
				// means no match, and a null city throws once the list has entries.
				if(!"".equals(addressPojos.get(i).getValue())
					&&(city.contains(addressPojos.get(i).getValue())||addressPojos.get(i).getValue().contains(city))){
					re_id = addressPojos.get(i).getID();
					break;
				}
			}
		}
		return re_id;
	}

}
