/*
 * Static helpers each get a DAO from the shared factory, make a single call on it and close it in
 * a finally block, so no DAO stays open between calls. The instance part is a serializable holder
 * for the login fields: mobile, password, the remember-password and auto-login markers, and a
 * flag. Callers use the static methods to read, replace, delete or update the stored user and its
 * address book without handling DAOs themselves.
 */
package com.cn.quaroro.ems.model;

import android.content.Context;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.db.dao.AddressDao;
import com.cn.quaroro.ems.db.dao.UserDao;

import java.io.Serializable;

/**
 * 用戶登陸信息
 * 
 */
public class User implements Serializable {
	private static final long serialVersionUID = -2894033453866300613L;
	/**
	 * One factory is fetched when the class loads and shared by every static helper below.
	 */
	private static DaoFactory daoFactory = DaoFactory.getInstance();
	
	/**
	 *讀取用戶信息
	 * @return
	 */
	public static User FindUser(Context ctx) {
		UserDao dao = null;
		try {
			dao = daoFactory.getUserDAO(ctx);
			return dao.FindUser();
		} finally {
			// The null check covers the case where getUserDAO itself throws: dao is still null and
			// there is nothing to close.
			if (dao != null)
				dao.close();
		}
	}
	
	/**
	 * DelUser and SaveUser run on the same open DAO, in that order. The Long returned is the
	 * result of SaveUser; the result of the delete is thrown away.
	 */
	public static Long SaveUser(Context ctx,User user) {
		UserDao dao = null;
		try {
			dao = daoFactory.getUserDAO(ctx);
			dao.DelUser();
			return dao.SaveUser(user);
		} finally {
			if (dao != null)
				dao.close();
		}
	}
	
	public static Long DelUser(Context ctx) {
		UserDao dao = null;
		try {
			dao = daoFactory.getUserDAO(ctx);
			return dao.DelUser();
		} finally {
			if (dao != null)
				dao.close();
		}
	}
	
	/**
	 * Takes no User argument, so what it updates is decided inside UserDao.UpdateUser.
	 */
	public static Long UpdateUser(Context ctx) {
		UserDao dao = null;
		try {
			dao = daoFactory.getUserDAO(ctx);
			return dao.UpdateUser();
		} finally {
			if (dao != null)
				dao.close();
		}
	}
	
	/**
	 * Looks up the address book by login name through AddressDao rather than UserDao. The DAO is
	 * closed the same way as in the user helpers.
	 */
	public static AddressBook findAddressBook(Context ctx, String LogName) {
		AddressDao dao = null;
		try {
			dao = daoFactory.getAddressDao(ctx);
			return dao.FindAddressBook(LogName);
		} finally {
			if (dao != null)
				dao.close();
		}
	}
	
	/**
	 * Despite the name, this goes through saveAddressBook and returns what that call reports.
	 */
	public static Long UpdateAddressBook(Context ctx,AddressBook addressBook) {
		AddressDao dao = null;
		try {
			dao = daoFactory.getAddressDao(ctx);		
			return dao.saveAddressBook(addressBook);
		} finally {
			if (dao != null)
				dao.close();
		}
	}
	private String mobile;
	private String password;
	private String isPwd; //1-是否记住密码
	private String isAutoLogin; //1-是否自动登陆
	private String flag;
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getIsPwd() {
		return isPwd;
	}
	public void setIsPwd(String isPwd) {
		this.isPwd = isPwd;
	}
	public String getIsAutoLogin() {
		return isAutoLogin;
	}
	public void setIsAutoLogin(String isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	
}
