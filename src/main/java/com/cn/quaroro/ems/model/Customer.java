/*
 * Holds the logged-in customer's profile as strings. It covers identity and contact fields, a
 * password, address parts with codes, a registration date, a user flag, je, and coupon amount and
 * number. Every field stays null until its setter is called, and this class does no validation or
 * conversion.
 */
package com.cn.quaroro.ems.model;

/**
 * 登录用户信息
 */
public class Customer {
	private String accessId;
	private String name;
	private String gender;
	private String email;
	private String phone;
	private String mobile;
	private String password;
	/**
	 * The address fields run from country down to street. Only province, city and county have
	 * matching code fields, which are declared at the end.
	 */
	private String country;
	private String province;
	private String city;
	private String county;
	private String street;
	/**
	 * Stored as a plain string, so this class enforces no date format.
	 */
	private String regDate;
	private String userFlag;
	private String je;
	/**
	 * Kept as a string, so no numeric parsing or range check happens here.
	 */
	private String ecouponAmount;
	private String ecouponNo;
	private String provinceCode;
	private String cityCode;
	private String countyCode;

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public void setUserFlag(String userFlag) {
		this.userFlag = userFlag;
	}

	public void setJe(String je) {
		this.je = je;
	}

	public void setEcouponAmount(String ecouponAmount) {
		this.ecouponAmount = ecouponAmount;
	}

	public void setEcouponNo(String ecouponNo) {
		this.ecouponNo = ecouponNo;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}
}
