/*
 * A middle layer that wraps the list of success entries. Its toString prints the list, which in
 * turn prints each entry's toString.
 */
package com.cn.quaroro.ems.model;

import java.util.List;

public class ZTDSuccessListBean {
	List<ZTDSuccessBean> success;

	public List<ZTDSuccessBean> getSuccess() {
		return success;
	}

	public void setSuccess(List<ZTDSuccessBean> success) {
		this.success = success;
	}

	@Override
	public String toString() {
		return "ZTDSuccessListBean [success=" + success + "]";
	}
	
}
