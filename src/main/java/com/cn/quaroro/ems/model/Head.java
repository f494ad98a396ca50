/*
 * Parsed reply header holding a return code, an error message, a list of JSON body objects and a
 * boolean b. It only stores what the parser sets: b defaults to false and the others default to
 * null.
 */
package com.cn.quaroro.ems.model;

import java.util.List;

import org.json.JSONObject;

/**
 * 报文头：返回码、错误信息、报文体，以及登录验证结果
 */
public class Head {
	private String ret;
	private String errorMsg;
	private List<JSONObject> rList;
	private boolean b;

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List<JSONObject> getrList() {
		return rList;
	}

	public void setrList(List<JSONObject> rList) {
		this.rList = rList;
	}

	public boolean isB() {
		return b;
	}

	public void setB(boolean b) {
		this.b = b;
	}
}
