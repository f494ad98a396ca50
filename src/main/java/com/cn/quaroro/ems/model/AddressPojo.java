/*
 * Code-and-name item for dropdowns. toString returns value, so an ArrayAdapter shows the name. The
 * int constructor sets ID but not IDStr, which stays null until it is set.
 */
package com.cn.quaroro.ems.model;

/**
 * 地址项：编码与名称，下拉框显示名称
 */
public class AddressPojo {
	private Integer ID;
	private String value;
	private String IDStr;

	public AddressPojo() {
	}

	public AddressPojo(int ID, String value) {
		this.ID = ID;
		this.value = value;
	}

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getIDStr() {
		return IDStr;
	}

	public void setIDStr(String IDStr) {
		this.IDStr = IDStr;
	}

	@Override
	public String toString() {
		return value;
	}
}
