/*
 * Runs one network request off the main thread through NetHelper and, when the task was built with
 * mClose true and a non-empty login name, follows a reply whose ret is "0" with a login call and a
 * device-id binding call. params[0] gives the endpoint address and params[1] the list of
 * name/value pairs. All results travel in a Head that onPostExecute reads on the main thread. A
 * successful login fills static fields in Global, saves the user and, if none exists, an address
 * book. The progress dialog opened in onPreExecute is dismissed either by a failed login in the
 * background or in onPostExecute, and background failures reach the user through toastHandler.
 */
package com.cn.quaroro.ems.tools;

import android.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cn.quaroro.ems.Global;
import com.cn.quaroro.ems.TabsActivity;
import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.db.dao.MobileUniqueIdDao;
import com.cn.quaroro.ems.model.AddressBook;
import com.cn.quaroro.ems.model.Customer;
import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.model.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Head is the result type, carrying the ret code, the error message, the reply rows and the login
 * flag read by isB.
 */
public class NetTask extends AsyncTask<Object, R.integer, Head> {

    private Context mContext = null;
    /**
     * When true, a ret of "0" triggers the login step and, in onPostExecute, finishes the calling
     * Activity.
     */
    private boolean mClose = true;
    public ProgressDialog	myDialog = null;
    
    /**
     * An empty login name makes doInBackground skip login and binding even when mClose is true.
     */
    private String mlogName = "";
    private String mpassword = "";
    
    public NetTask(Context context, boolean bClose, String blogName, String bpassword) {
        this.mContext = context;
        this.mClose = bClose;
        this.mlogName = blogName;
        this.mpassword = bpassword;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    protected Head doInBackground(Object... params) {
        Head head = null;
        try {
        	NetHelper client = new NetHelper();
        	// params[1] is cast without a check, so it must hold NameValuePair entries for execute
        	// to accept them.
        	client.Create(params[0].toString());
        	
          	head = new Head();
          	// head is handed to execute, and the ret code read below comes from it.
          	List<JSONObject> rList = client.execute((List)params[1], head);

	       	if(head != null)head.setrList(rList);
	       	
	       	// Example: mClose true, ret "0" and mlogName "abc" make LoginVerification run. binding
	       	// runs only after a true result, because it sends the Global.LOG_NAME and
	       	// Global.M_ACCESSID that the login just set.
	       	if (mClose && "0".equals(head.getRet()) && !"".equals(mlogName)){
	       		head.setB(LoginVerification(mlogName,mpassword));
	       		if (head.isB()) binding();
	        }
        } catch (Exception er) {
           	// Any exception becomes ret "1" with the exception text, so onPostExecute shows that
           	// text and skips the navigation branch.
           	head.setRet("1");
           	head.setErrorMsg(er.getMessage());
        }    
        return head;  
    }
    @Override
    protected void onCancelled() {
    	super.onCancelled();
    }

    @Override
    protected void onPostExecute(Head head) {
    	if(myDialog != null && myDialog.isShowing()){
			myDialog.dismiss();
		}
    	try{
        	// The toast is shown on success too, with whatever message head carries.
        	Toast.makeText(mContext,head.getErrorMsg(),Toast.LENGTH_LONG).show(); 
        	// Only a ret of "0" in close mode navigates. A true login opens TabsActivity and
        	// finishes Global.loginactiv, and either way mContext is cast to Activity and
        	// finished.
        	if(mClose && "0".equals(head.getRet())){
        		if(head.isB()){
        			Intent intent = new Intent();  
        		    intent.setClass(mContext, TabsActivity.class);
        		    mContext.startActivity(intent);   
        		    if (Global.loginactiv != null) {
        		    	Global.loginactiv.finish();
        		    }
        		}
        		((Activity)mContext).finish();
        	}   
    	}catch(Exception ex){
    		
    	}
    	super.onPostExecute(head);
    	
    
    }

    @Override
    protected void onPreExecute() {
		// The second assignment replaces the first dialog. The two true flags make it
		// indeterminate and cancelable.
		myDialog = new ProgressDialog(this.mContext,0);
		myDialog = ProgressDialog.show(this.mContext, "EMS", "正在处理中...",true,true); 
        super.onPreExecute();
    }
    
    /**
	 * 用户验证
	 */
	private boolean LoginVerification(String logName, String password) {
		// Posts logName and password to the login endpoint. A null row list sends message 3 with
		// head's error text, an empty list sends message 4 with the login_tishi string, and only a
		// first row that parses fully returns true. Any exception sends message 0 and returns
		// false.
		boolean b;
		@SuppressWarnings("rawtypes")
		List rList = null;
		try {
			NetHelper client = new NetHelper();
			Head head = new Head();
			List<NameValuePair> params = new ArrayList<NameValuePair>();	
			client.Create("https://api.courier.example:8000/mobile-app/json/API/userlogin");
			params.add(new BasicNameValuePair("logName", logName));
			params.add(new BasicNameValuePair("password", password));

			rList = client.execute(params, head);

			if (rList == null) {
				if(myDialog != null && myDialog.isShowing()){
					myDialog.dismiss();
				}
				Message message = new Message(); // 消息对象
				message.what = 3; // 消息标识
				message.obj = head.getErrorMsg();
				// The toast is posted through toastHandler instead of being shown here, because
				// this method runs inside doInBackground.
				toastHandler.sendMessage(message); // 将消息发送到主线程的消息队列
				b = false;
			} else if (rList.size() == 0 ) {				
				if(myDialog != null && myDialog.isShowing()){
					myDialog.dismiss();
				}
				Message message = new Message(); // 消息对象
				message.what = 4; // 消息标识
				message.obj = mContext.getString(com.cn.quaroro.ems.R.string.login_tishi);
				toastHandler.sendMessage(message); // 将消息发送到主线程的消息队列
				b = false;
			} else {			
				String accessId = ((JSONObject)rList.get(0)).getString("accessId");
				// getString throws when accessId is missing, which lands in the catch below and
				// returns false.
				Global.M_ACCESSID = accessId;	
				if (((JSONObject)rList.get(0)).isNull("mobile")) {
					Global.M_MOBILE = "";
				} else {
					Global.M_MOBILE = ((JSONObject)rList.get(0)).getString("mobile");
				}
				if (!((JSONObject)rList.get(0)).isNull("orgCode"))
					Global.ORG_CODE = ((JSONObject)rList.get(0)).getString("orgCode");
				// When M_USERFLAG is "2", the session login name comes from VIP_CUSTOMER_CODE in
				// the reply. Otherwise it is the typed name.
				if ("2".equals(Global.M_USERFLAG)) {
					Global.LOG_NAME = ((JSONObject)rList.get(0)).getString("VIP_CUSTOMER_CODE");
				} else {
					Global.LOG_NAME = logName;
				}
				// 保存附属信息
				KeepCustoerInfo(((JSONObject)rList.get(0)));
				
				// 保存登陆信息
				User user = new User();
				// The typed name is stored as the mobile, with the password and both isPwd and
				// isAutoLogin set to "1".
				user.setMobile(logName);
				user.setPassword(password);
				user.setIsPwd("1");
				user.setIsAutoLogin("1");
				user.setFlag(Global.M_USERFLAG);					
				User.SaveUser(mContext, user);
				
				// 保存地址簿
				AddressBook addressBook = User.findAddressBook(mContext, Global.LOG_NAME);
				// An address book is built only when none is stored for Global.LOG_NAME, so an
				// existing one is never overwritten.
				if(addressBook == null){
					addressBook = new AddressBook();
					addressBook.setLogName(Global.LOG_NAME);
					if (!"2".equals(Global.M_USERFLAG)) {
						addressBook.setProvCode(((JSONObject)rList.get(0)).getString("provCode"));
						addressBook.setProvince(((JSONObject)rList.get(0)).getString("prov"));
						addressBook.setCity(((JSONObject)rList.get(0)).getString("city"));
						addressBook.setCityCode(((JSONObject)rList.get(0)).getString("cityCode"));
						addressBook.setCounty(((JSONObject)rList.get(0)).getString("county"));
						addressBook.setCountyCode(((JSONObject)rList.get(0)).getString("countyCode"));
						addressBook.setStreet(((JSONObject)rList.get(0)).getString("street"));
						// The parts are joined with no separator. For example, "A", "B", "C" and
						// "D" give "ABCD".
						addressBook.setAddress(((JSONObject)rList.get(0)).getString("prov")
								+ ((JSONObject)rList.get(0)).getString("city")
								+ ((JSONObject)rList.get(0)).getString("county")
								+ ((JSONObject)rList.get(0)).getString("street"));
					}
					// optString yields an empty string for a missing mobile instead of throwing.
					addressBook.setMobile(((JSONObject)rList.get(0)).optString("mobile"));
					if ("2".equals(Global.M_USERFLAG)) {
						addressBook.setName(((JSONObject)rList.get(0)).getString("companyName"));
					} else {
						if(((JSONObject)rList.get(0)).isNull("name")){
							addressBook.setName(Global.LOG_NAME);
						}else{
							addressBook.setName(((JSONObject)rList.get(0)).getString("name"));
						}		
					}	
					User.UpdateAddressBook(mContext, addressBook);
				}
				
				b = true;
			}
		} catch (Exception e) {					
			if(myDialog != null && myDialog.isShowing()){
				myDialog.dismiss();
			}
			// Message 0 shows the fixed network-failure toast.
			toastHandler.sendEmptyMessage(0);
			b = false;
		}
		return b;
	}
    
	/**
	 * 获取登陆后信息
	 */
	private void KeepCustoerInfo(JSONObject obj) {
		try {			
			Customer customer = new Customer();
			customer.setAccessId(obj.getString("accessId"));
			customer.setName(obj.getString("name"));
			customer.setGender(obj.getString("sex"));
			customer.setEmail(obj.getString("email"));
			customer.setPhone(obj.getString("phone"));
			customer.setMobile(obj.getString("mobile"));
			customer.setPassword(obj.getString("password"));
			customer.setCountry(obj.getString("country"));
			customer.setProvince(obj.getString("prov"));
			customer.setCity(obj.getString("city"));
			customer.setCounty(obj.getString("county"));
			customer.setStreet(obj.getString("street"));
			customer.setRegDate(obj.getString("regDate"));
			customer.setUserFlag(obj.getString("userFlag"));	
			Global.CUSTOMER = customer;
		} catch (JSONException e) {
			Log.e("EMS", e.getMessage());
		}
	}
    
	/**
	 * Reads the stored unique id and, if it is non-empty, posts it with the session login name and
	 * access id up to 10 times. It stops at the first reply whose header ret is "0", and any
	 * exception ends all attempts without a report.
	 */
	private void binding() {	   
	    try {
			// 获取唯一标识
			MobileUniqueIdDao dao = DaoFactory.getInstance().getMobileUniqueIdDao(mContext);
			String uniqueId = dao.FindUniqueId();
			if(uniqueId != null && !"".equals(uniqueId)){
				// 绑定ID
				for (int i = 0; i < 10; i++) {
					JSONObject jo = null;
					NetHelper client = new NetHelper();

					List<NameValuePair> params = new ArrayList<NameValuePair>();				
					client.Create("https://api.courier.example:8000/mobile-app/json/API/bandClientId");
					params.add(new BasicNameValuePair("logName", Global.LOG_NAME));
					params.add(new BasicNameValuePair("mobile", Global.LOG_NAME));
					params.add(new BasicNameValuePair("clientId", uniqueId));
					params.add(new BasicNameValuePair("clientid", uniqueId));
					params.add(new BasicNameValuePair("accessId", Global.M_ACCESSID));
					params.add(new BasicNameValuePair("flag", "android"));
	
					jo = client.execute(params);
	
					JSONObject header = jo.getJSONObject("header");
					String ret = header.getString("ret");
					if ("0".equals(ret)) {				
						return;
					}
				}
			}	
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Shows toasts for what 0, 3 and 4 sent from LoginVerification. For 3 and 4 the text is
	 * msg.obj, and other codes are ignored.
	 */
	private Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "网络连接失败，请检查!", Toast.LENGTH_LONG).show();
				break;
			case 3:
			case 4:
				Toast.makeText(mContext, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

}
