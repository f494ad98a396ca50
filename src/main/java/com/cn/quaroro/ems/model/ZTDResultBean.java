/*
 * Holds a parsed reply with a result string and a body. The body's success list nests
 * ZTDSuccessBean entries, and toString prints both fields for logging.
 */
package com.cn.quaroro.ems.model;

public class ZTDResultBean {
	String result;
	ZTDSuccessListBean  body;
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public ZTDSuccessListBean getBody() {
		return body;
	}
	public void setBody(ZTDSuccessListBean body) {
		this.body = body;
	}
	@Override
	public String toString() {
		return "ZTDResultBean [result=" + result + ", body=" + body + "]";
	}
	
}
