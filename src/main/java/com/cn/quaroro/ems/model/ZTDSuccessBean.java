/*
 * One success entry pairing a distance string with a list of ZTDItemBean items. toString prints
 * the list before the distance, the reverse of the field order.
 */
package com.cn.quaroro.ems.model;

import java.io.Serializable;
import java.util.List;

public class ZTDSuccessBean implements Serializable{
	String distance;
	/**
	 * Each ZTDItemBean in this list is printed through its own toString when this entry is
	 * printed.
	 */
	List<ZTDItemBean>  result;
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public List<ZTDItemBean> getResult() {
		return result;
	}
	public void setResult(List<ZTDItemBean> result) {
		this.result = result;
	}
	@Override
	public String toString() {
		return "ZTDSuccessBean [result=" + result + ", distance=" + distance
				+ "]";
	}
	
}
