/*
 * Serializable pick-up point record that travels in intent extras. It holds coordinates, type,
 * name, address and contact phone, all as strings.
 */
package com.cn.quaroro.ems.model;

import java.io.Serializable;

/**
 * 自提点：坐标、类型、名称、地址、联系电话（属性名小写，与小写后的报文对应）
 */
public class ZTDItemBean implements Serializable {
	/**
	 * A fixed id lets serialized instances be read back while the class keeps compatible fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Coordinates stay strings here. RoutePlanDemo parses lat and lon with Double.parseDouble when
	 * it places the marker, so they must hold numeric text.
	 */
	private String lat;
	private String lon;
	private String type;
	private String authname;
	private String address;
	private String contactmobile;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAuthname() {
		return authname;
	}

	public void setAuthname(String authname) {
		this.authname = authname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactmobile() {
		return contactmobile;
	}

	public void setContactmobile(String contactmobile) {
		this.contactmobile = contactmobile;
	}
}
