/*
 * Builds the option lists for province, city and county pickers. When both url and addressPojo are
 * non-null, it reads the children of addressPojo's ID from the local database: counties when entry
 * is true, cities otherwise. Otherwise it returns a fixed list of provinces as code and name
 * pairs. url is only tested for null and is never read. The two methods differ only in the fixed
 * list: getAddressList puts a blank row first and getAddressList1 does not.
 */
package com.cn.quaroro.ems.tools;

import android.content.Context;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.model.AddressPojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 省-市-县 
 */
public class ProvinceCityCounty {
	//当前消息标识
	private int currentMessage = -1;
	
	//网络完成
	private static final int WEB_OVER = 0;
	
	//值为空
	private static final int NONE = -1;
	
	private List<JSONObject> jsonList = null;
	
	private Context context = null;
	
	public ProvinceCityCounty(Context context){
		this.context = context;
	}
	
	
	/**
	 * The returned list is newly built or comes straight from the DAO, so callers may change it
	 * without touching shared state.
	 */
	public List<AddressPojo> getAddressList(String url,AddressPojo addressPojo,boolean entry) throws Exception{
		//从本地数据库读取下级地址
		if(url != null && addressPojo != null){
			List<AddressPojo> addressList = null;
	
			// A null ID makes id.toString() throw a NullPointerException, which reaches the caller
			// through the throws clause.
			Integer id = addressPojo.getID();
			
			if(entry){
				//获取区县
				addressList =  DaoFactory.getInstance().getZoneDAO(context).getCountys(id.toString());		
			}else{
			//获取城市
				addressList = DaoFactory.getInstance().getCityDAO(context).getCitys(id.toString());
			}
			
			// Only a null result is replaced, so an empty list from the DAO is returned empty.
			if(addressList == null){
				addressList = new ArrayList<AddressPojo>();
				// The placeholder has ID 0 and an empty name, so a missing lookup still yields
				// exactly one row.
				addressList.add(0, new AddressPojo(0, ""));
			}

			return addressList;
			
		}else{
		//直接赋值得到的地址赋值
			List<AddressPojo> addressList = new ArrayList<AddressPojo>();
			// Index 0 holds the blank ID 0 row, so the first province sits at index 1 here.
			addressList.add(new AddressPojo(0, ""));
			addressList.add(new AddressPojo(11, "北京"));
			addressList.add(new AddressPojo(12, "天津"));
			addressList.add(new AddressPojo(13, "河北"));	
			addressList.add(new AddressPojo(14, "山西"));
			addressList.add(new AddressPojo(15, "内蒙古"));
			addressList.add(new AddressPojo(21, "辽宁"));
			addressList.add(new AddressPojo(22, "吉林"));
			addressList.add(new AddressPojo(23, "黑龙江"));		
			addressList.add(new AddressPojo(31, "上海"));
			addressList.add(new AddressPojo(32, "江苏"));
			addressList.add(new AddressPojo(33, "浙江"));
			addressList.add(new AddressPojo(34, "安徽"));
			addressList.add(new AddressPojo(35, "福建"));
			addressList.add(new AddressPojo(36, "江西"));
			addressList.add(new AddressPojo(37, "山东"));
			addressList.add(new AddressPojo(41, "河南"));
			addressList.add(new AddressPojo(42, "湖北"));
			addressList.add(new AddressPojo(43, "湖南"));
			addressList.add(new AddressPojo(44, "广东"));
			addressList.add(new AddressPojo(45, "广西"));
			addressList.add(new AddressPojo(46, "海南"));
			addressList.add(new AddressPojo(50, "重庆"));
			addressList.add(new AddressPojo(51, "四川"));
			addressList.add(new AddressPojo(52, "贵州"));
			addressList.add(new AddressPojo(53, "云南"));
			addressList.add(new AddressPojo(54, "西藏"));		
			addressList.add(new AddressPojo(61, "陕西"));
			addressList.add(new AddressPojo(62, "甘肃"));
			addressList.add(new AddressPojo(63, "青海"));
			addressList.add(new AddressPojo(64, "宁夏"));
			addressList.add(new AddressPojo(65, "新疆"));		
			addressList.add(new AddressPojo(71, "台湾"));		
			addressList.add(new AddressPojo(81, "香港"));
			addressList.add(new AddressPojo(82, "澳门"));
			return addressList;
		}	
	}
	
	/**
	 * Returns the same database lists as getAddressList. Only the fixed province list starts
	 * without the blank row.
	 */
	public List<AddressPojo> getAddressList1(String url,AddressPojo addressPojo,boolean entry) throws Exception{
		//同上，但省列表不含空白首项
		if(url != null && addressPojo != null){
			List<AddressPojo> addressList = null;
	
			Integer id = addressPojo.getID();
			
			if(entry){
				//获取区县
				addressList =  DaoFactory.getInstance().getZoneDAO(context).getCountys(id.toString());		
			}else{
				//获取城市
				addressList = DaoFactory.getInstance().getCityDAO(context).getCitys(id.toString());
			}
			
			if(addressList == null){
				addressList = new ArrayList<AddressPojo>();
				addressList.add(0, new AddressPojo(0, ""));
			}

			return addressList;
			
		}else{
			//直接赋值得到的地址赋值
			List<AddressPojo> addressList = new ArrayList<AddressPojo>();
			// With no blank row, every province index is one lower than in getAddressList. For
			// example, code 12 sits at index 1 here and at index 2 there.
			addressList.add(new AddressPojo(11, "北京"));
			addressList.add(new AddressPojo(12, "天津"));
			addressList.add(new AddressPojo(13, "河北"));	
			addressList.add(new AddressPojo(14, "山西"));
			addressList.add(new AddressPojo(15, "内蒙古"));
			addressList.add(new AddressPojo(21, "辽宁"));
			addressList.add(new AddressPojo(22, "吉林"));
			addressList.add(new AddressPojo(23, "黑龙江"));
			
			addressList.add(new AddressPojo(31, "上海"));
			addressList.add(new AddressPojo(32, "江苏"));
			addressList.add(new AddressPojo(33, "浙江"));
			addressList.add(new AddressPojo(34, "安徽"));
			addressList.add(new AddressPojo(35, "福建"));
			addressList.add(new AddressPojo(36, "江西"));
			addressList.add(new AddressPojo(37, "山东"));
			
			addressList.add(new AddressPojo(41, "河南"));
			addressList.add(new AddressPojo(42, "湖北"));
			addressList.add(new AddressPojo(43, "湖南"));
			addressList.add(new AddressPojo(44, "广东"));
			addressList.add(new AddressPojo(45, "广西"));
			addressList.add(new AddressPojo(46, "海南"));
		
			addressList.add(new AddressPojo(50, "重庆"));
			addressList.add(new AddressPojo(51, "四川"));
			addressList.add(new AddressPojo(52, "贵州"));
			addressList.add(new AddressPojo(53, "云南"));
			addressList.add(new AddressPojo(54, "西藏"));		
		
			addressList.add(new AddressPojo(61, "陕西"));
			addressList.add(new AddressPojo(62, "甘肃"));
			addressList.add(new AddressPojo(63, "青海"));
			addressList.add(new AddressPojo(64, "宁夏"));
			addressList.add(new AddressPojo(65, "新疆"));
		
			addressList.add(new AddressPojo(71, "台湾"));		
		
			addressList.add(new AddressPojo(81, "香港"));
			addressList.add(new AddressPojo(82, "澳门"));
			
			return addressList;
		}	
	}

}
