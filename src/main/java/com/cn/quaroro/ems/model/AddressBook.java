/*
 * Plain holder for one address-book entry. It stores a contact mobile and name, a free-text
 * address, a logName, and the province, city, county and street with their codes. There is no
 * logic: every field starts null and is read or written only through its getter and setter.
 */
package com.cn.quaroro.ems.model;

/**
 * 地址簿
 */
public class AddressBook {
	private String mobile;
	private String name;
	private String address;
	private String logName;
	private String province;
	/**
	 * Each place name has a paired code field. Setting one never updates the other, so callers
	 * must keep the pair consistent.
	 */
	private String provCode;
	private String city;
	private String cityCode;
	private String county;
	private String countyCode;
	/**
	 * Street has no matching code field, unlike province, city and county.
	 */
	private String street;
	private String psegCode;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLogName() {
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvCode() {
		return provCode;
	}

	public void setProvCode(String provCode) {
		this.provCode = provCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getCountyCode() {
		return countyCode;
	}

	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPsegCode() {
		return psegCode;
	}

	public void setPsegCode(String psegCode) {
		this.psegCode = psegCode;
	}
}
