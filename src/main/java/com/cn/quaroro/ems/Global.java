/*
 * Holds app-wide state as static fields shared by all activities: server base URLs, relative
 * endpoint paths, session values for the logged-in user, and the activities that are open. Callers
 * build request URLs by joining a base constant and a path, for example JSON_SERVER_URL_IMAGE +
 * URL_NEWS in HomeActivity. Activities added to activities are closed together by allfinish, and
 * logout resets the session fields. exit runs both steps in that order.
 */
package com.cn.quaroro.ems;

import android.app.Activity;

import com.cn.quaroro.ems.model.Customer;

import java.util.ArrayList;
import java.util.List;

public class Global {
	public static boolean BIG_CUST_IS_PASS = false;

	public static String DEFALUT_ADDRESS_NAME = "";

	public static String DEFAULT_ADDRESS_MOBILE = "";

	public static String DEFAULT_ADDRESS_DETAIL_ADDRESS = "";

	public static String SELECT_ADDRESS_FROM_PHONE = "";

	public static String SELECT_ADDRESS_FROM_ADDRESSLIST = "";

	public static String LOG_NAME = "";
	
	public static final String JSON_SERVER_URL_RELEASE = "https://backend.example:8000/app"; // 外网
	
	public static final String JSON_SERVER_URL_IMAGE="https://backend.example:8000/app-report";

	public static final String ORDER_SERVER_URL_RELEASE="https://backend.example:8000/app/json/API/emsquery/";
	
	private static final String MOBILE_URL="https://backend.example:8000";
	public static final String ZTD_URL="https://pickup.example";
	public static final String SAVE_PUSH_ID="/json/API/androidpush";
	// -------------------------------URL__function----------------------------------------
	public static final String URL_MODIFYPASSWORD = "/json/API/changepwd";
	public static final String URL_USERINFO = "/json/API/userinfonew";
	public static final String URL_REGISTER = "/json/API/register";
	public static final String URL_CHECKNUM = "/json/API/checkNum";
	public static final String URL_LOGIN = "/json/API/userlogin";
	public static final String URL_USEREDIT = "/json/API/userinfomodify";
	public static final String URL_FUNCTION = "/json/API/corebusiness";
	public static final String URL_REPORT = "/json/API/dirreportnew";
	public static final String URL_QUERY_ADDRESS_BOOK = "/json/API/queryaddrbook";
	public static final String URL_UPDATE_PASSWORD = "/json/API/updatePassword";
	public static final String URL_FINDPASSWORD_CHECKNUM = "/json/API/sendCheckNumBylogin";
	public static final String URL_ANDROIDVERSION="/json/API/androidVersion";//版本更新
	public static final String URL_ONEKEYORDER="/json/API/createorder";//一键下单
	public static final String URL_CUST_REPORT="/json/API/custreport";
	public static final String URL_ORDER = "/json/API/orderquery";// 查询接口-》邮件
	public static final String URL_HASTEN="/json/API/orderhasten";//一键催办
	public static final String URL_MESSAGE="/json/API/orderfeedback";//客户对邮件的反馈接口
	public static final String URL_CANCEL="/json/API/ordercancel";//取消一键下单
	public static final String URL_BINDING="/json/API/bandClientId";//绑定推送
	public static final String URL_BANDCLIENTID="/json/API/bandClientId2";//绑定推送
	// 仅订阅邮件
	public static final String URL_NEWS = "/noLogin/mailSubscribe/mailQuerySubcribe";
	public static final String URL_ADDRESS_BOOK = "/json/API/addressbook";// 地址薄
	//邮件查看是否注册
	public static final String SERVERURL="/noLogin/mailSubscribe/mailRegister";

	// 运费价格查询接口
	public static final String FEE_QUERY = "/json/API/costquery2";// 运费价格查询接口
	// 运费价格查询行政省份接口
	public static final String FEE_QUERY_PROVICE = "/json/API/getDropData";
	// 大客户查询接口
	public static final String URL_BIGCUST_CHECKNUM = "/json/BIGCUST/checknum";
	public static final String URL_BIGCUST_REGISTER = "/json/BIGCUST/register";
	//下单省市查询
	public static final String URL_CITY="/json/API/city";
	public static final String URL_COUNTY="/json/API/county";
    public static final String URL_TIMEQUERY="/json/API/timequery2";//根据资费和地址查询最快的到达时间
    public static final String URL_TIMEQUERYCITY="/json/API/timequerycity2";//根据资费和地址查询最快的到达时间
    public static final String URL_TIMEQUERYPROV="/json/API/timequeryprov";//根据资费和地址查询最快的到达时间
	public static final String URL_BIGCUST_LOGIN = "/json/BIGCUST/login";
	public static final String URL_BIGCUST_QUERY = "/json/BIGCUST/query";
	public static final String URL_BIGCUST_UPDATE = "/json/BIGCUST/update";
	/**
	 * Unlike most paths, this one ends with a slash, so any segment a caller appends comes
	 * straight after it.
	 */
	public static final String URL_RANGE = "/json/API/rangeQuery/";
	public static final String URL_CUSTMODIFYPASSWORD = "/json/BIGCUST/changepwd";
	//经纬度查询自提点
	public static final String TAKE_ZTD="/ToPoinAction/findZitidianToPhone?lat=";
	//高考院校查询
	public static final String GAOKAOQUERY="/noLogin/university/query";
	public static final String GET_IMAGE_LIST_ID="/findImageForJson";
	/**
	 * Ends in "?id=", so the image id is appended directly to form the request.
	 */
	public static final String GET_IMAGE="/getImage?id=";
	public static final String UPLOAD="1";//标志是否上传详情
	public static final String UNUPLOAD="0";//标志是否上传详情
	
	public static final String DLVCODE="I";
	public static final String UNDLVCODE="H";
	
	public static final String INTERNATIONAL="0";
	public static final String INTERNAL="1";
	// -------------------------------returnInfo-------------------------------------------
	public static String M_USERFLAG = "";
	public static String M_MOBILE = "";
	public static String M_ACCESSID = "";
	public static String M_FUNCID = "";
	public static String M_FUNCNAME = "";
	public static String M_DIRID = "";
	public static String M_DIRNAME = "";
	public static int myemsFlag = 0;
	/**
	 * Activities registered here are finished and the list is cleared by allfinish. Null entries
	 * are allowed and skipped.
	 */
	public static List<Activity> activities = new ArrayList<Activity>();
	public static Activity loginactiv = null;
	public static Customer CUSTOMER = null;
	/**
	 * logout clears tabsActivity, but neither logout nor exit touches tabsActivitys.
	 */
	public static TabsActivity tabsActivity = null;
	public static List<Activity> tabsActivitys = new ArrayList<Activity>();
	// -------------------------------User----------------------------------------------------
	public static String ORG_CODE = "";
	public static String NAME = "";

	/**
	 * Finishes every registered activity first, then resets the session fields.
	 */
	public static void exit() {
		allfinish();
		logout();
	}

	public static void allfinish() {
		// Iterates by index and skips null slots. The list is cleared only after the loop, so no
		// indices shift while it runs.
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i) != null) {
				activities.get(i).finish();
			}
		}
		activities.clear();
	}

	/**
	 * Resets only the user and session fields. The default address fields, BIG_CUST_IS_PASS, the
	 * activities list and tabsActivitys keep their values.
	 */
	public static void logout() {
		tabsActivity = null;
		myemsFlag = 0;
		LOG_NAME = "";
		M_USERFLAG = "0";
		ORG_CODE = "";
		NAME = "";
		M_MOBILE = "";
		M_ACCESSID = "";
		M_FUNCID = "";
		M_FUNCNAME = "";
		M_DIRID = "";
		M_DIRNAME = "";
		CUSTOMER = null;
	}

}
