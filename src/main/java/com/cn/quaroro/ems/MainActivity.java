/*
 * Login screen: it restores saved credentials into the form, checks input on the UI thread, and
 * then signs in on a worker thread. A successful sign-in fills shared Global fields and local
 * storage, registers the device id through binding, sets result 1 and finishes. The worker cannot
 * touch views, so it reports back through two Handlers. messageListener always dismisses the
 * progress dialog, and toastHandler shows error toasts. LoginVerification must run before binding
 * because binding reads Global.LOG_NAME and Global.M_ACCESSID, which LoginVerification sets.
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.db.dao.MobileUniqueIdDao;
import com.cn.quaroro.ems.model.AddressBook;
import com.cn.quaroro.ems.model.Customer;
import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.model.User;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.NetHelper;
import com.cn.quaroro.ems.tools.SlipButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	private EditText eloginname;
	private TextView loginHintText;
	private EditText etPassword;
	private Button fpassword;
	private Button sendCheckNumBtn;
	private EditText checkNum;
	private SlipButton sbtn;
	private Button registBtn;
	/**
	 * Shared by the UI thread and the login worker; every dismiss is guarded by isShowing, so the
	 * error paths and messageListener can both try to close it without harm.
	 */
	public ProgressDialog myDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this instance through a static Global field.
		Global.loginactiv = this;
		setContentView(R.layout.activity_main);
		loginHintText = (TextView) findViewById(R.id.loginHintText);
		eloginname = (EditText) findViewById(R.id.loginname);
		etPassword = (EditText) findViewById(R.id.password);
		fpassword = (Button) findViewById(R.id.fpassword);
		sbtn = (SlipButton) findViewById(R.id.slideSwitch);
		// Checked shows the password as plain text through the visible-password variation;
		// unchecked restores TYPE_CLASS_TEXT with the password variation so the text is masked
		// again.
		sbtn.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		registBtn = (Button) findViewById(R.id.btRegist);
		editEditText(eloginname);
		editEditText(etPassword);
		// Must run after the views are looked up, because onInit writes the stored mobile and
		// password into these EditTexts.
		onInit();
		onLogin();
		onRegist();
		onFpasswod();
	}

	private void tenMiaoDo(final Date oldDate) {
		new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						long time = System.currentTimeMillis() - oldDate.getTime();
						if (10000L >= time)
							continue;
						else {
							sendCheckNumBtn.setEnabled(true);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Prefills the form from the stored User, if there is one; the password is restored only when
	 * isPwd is non-null, which LoginVerification sets to "1" on success. Always returns true.
	 */
	private boolean onInit() {
		User user = User.FindUser(this);
		if (user != null) {
			eloginname.setText(user.getMobile());
			if (user.getIsPwd() != null) {
				etPassword.setText(user.getPassword());
			} else {
				etPassword.setText("");
			}
		}
		return true;
	}

	private void onLogin() {
		Button loginButton = (Button) findViewById(R.id.btLogin);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Validation shows toasts, so it runs here on the UI thread before any worker
				// starts; the network call itself must stay off this thread.
				if (checkLogin()) {
					// The last two arguments make the dialog indeterminate and cancelable.
					myDialog = ProgressDialog.show(MainActivity.this, "EMS", "正在连接服务器...", true, true);
					new Thread() {
						@Override
						public void run() {
							try {
								if (LoginVerification()) {
									// Runs only after a successful login, because it sends the
									// LOG_NAME and accessId that LoginVerification just stored in
									// Global.
									binding();
									// 返回登入
									Intent backIntent = new Intent();
									// Result code 1 tells the launching activity that login
									// succeeded.
									setResult(1, backIntent);
									finish();
								}
							} catch (Exception e) {
							} finally {
								// Sent in finally so the dialog is dismissed on success, on
								// failure and on any exception.
								messageListener.sendEmptyMessage(0);
							}
						}
					}.start();
				}
			}
		});
	}
	
	/**
	 * Registers this device's stored unique id with the server, making up to ten attempts and
	 * stopping at the first reply whose header ret is "0". It returns at once when no id is
	 * stored. The try wraps the whole loop, so one exception ends every remaining attempt: if
	 * attempt 3 throws, attempts 4 to 10 are never made. Failures are never reported and do not
	 * block login.
	 */
	private void binding(){
		try{
			MobileUniqueIdDao uniqueIdDao =  DaoFactory.getInstance().getMobileUniqueIdDao(this);
			String unique = uniqueIdDao.FindUniqueId();
			if(unique==null||"".equals(unique))
				return ;
			for(int i=0;i<10;i++){
				NetHelper client = new NetHelper();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				client.Create("https://shipping.courier.example:8000/courier-mobile/json/API/bandClientId");
				params.add(new BasicNameValuePair("logName", Global.LOG_NAME));
				// logName and mobile both carry Global.LOG_NAME, and the id is sent under both
				// clientId and clientid.
				params.add(new BasicNameValuePair("mobile", Global.LOG_NAME));
				params.add(new BasicNameValuePair("clientId", unique));
				params.add(new BasicNameValuePair("clientid", unique));
				params.add(new BasicNameValuePair("accessId", Global.M_ACCESSID));
				params.add(new BasicNameValuePair("flag", "android"));
				JSONObject jsonObject = client.execute(params);
				if ("0".equals(jsonObject.getJSONObject("header").getString("ret"))) 
					return;
			}
		}catch(Exception e){
			return;
		}
	}

	/**
	 * Checks run in a fixed order: network, then user name, then password. The first failing check
	 * shows its toast and the method returns false. Because of trim, a field holding only spaces
	 * counts as empty. Any exception shows a connection-failure toast and also returns false.
	 */
	private boolean checkLogin() {
		boolean is = false;
		try {
			boolean bAvailable = NetHelper.isNetworkAvailable(this);
			if (!bAvailable) {
				Toast.makeText(MainActivity.this, "没有可用的网络,请设置网络!", Toast.LENGTH_LONG).show();
			} else if (eloginname.getText().toString() == null || eloginname.getText().toString().trim().length() <= 0) {
				Toast.makeText(MainActivity.this, "请输入您的用户名!", Toast.LENGTH_LONG).show();
				eloginname.setFocusable(true);
			} else if (etPassword.getText().toString() == null || etPassword.getText().toString().trim().length() <= 0) {
				Toast.makeText(MainActivity.this, "请输入您的用户密码!", Toast.LENGTH_LONG).show();
				etPassword.setFocusable(true);
			} else {
				is = true;
			}
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, "连接服务器失败!", Toast.LENGTH_LONG).show();
			Log.e("EMS", e.getMessage());
		}
		return is;
	}

	/**
	 * Posts the typed name and password, then reads the outcome from the returned list. Null means
	 * a server-side error, so the message from head is shown. An empty list shows the login_tishi
	 * string. In both cases what 5 also reveals the hint text. Otherwise the first record fills
	 * Global, Customer, User and the address book.
	 */
	private boolean LoginVerification() {
		boolean is = false;
		try {
			NetHelper client = new NetHelper();
			Head head = new Head();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			client.Create("https://shipping.courier.example:8000/courier-mobile/json/API/userlogin");// 客户登入URL
			params.add(new BasicNameValuePair("logName", eloginname.getText().toString()));
			params.add(new BasicNameValuePair("password", etPassword.getText().toString()));
			// userFlag is always sent as "0" here, while the branches below read
			// Global.M_USERFLAG, which is not set in this class.
			params.add(new BasicNameValuePair("userFlag", "0"));

			List<JSONObject> rList = client.execute(params, head);
			if (rList == null) {
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				Message message = new Message();
				message.what = 5;
				message.obj = head.getErrorMsg();
				toastHandler.sendMessage(message);
				return false;
			} else if (rList.size() == 0) {
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				Message message = new Message();
				message.what = 5;
				message.obj = getString(R.string.login_tishi);
				toastHandler.sendMessage(message);
				return false;
			} else {
				Global.M_ACCESSID = rList.get(0).getString("accessId");

				if (rList.get(0).getString("mobile") == null) {
					Global.M_MOBILE = "";
				} else {
					Global.M_MOBILE = rList.get(0).getString("mobile");
				}
				// Global.ORG_CODE is only overwritten when the reply carries a non-null orgCode;
				// otherwise it keeps its earlier value.
				if (!rList.get(0).isNull("orgCode")) {
					Global.ORG_CODE = rList.get(0).getString("orgCode");
				}
				// Accounts with flag "2" log in under the VIP_CUSTOMER_CODE returned by the
				// server; all others use the name that was typed.
				if ("2".equals(Global.M_USERFLAG)) {
					Global.LOG_NAME = rList.get(0).getString("VIP_CUSTOMER_CODE");
				} else {
					Global.LOG_NAME = eloginname.getText().toString();
				}
				KeepCustoerInfo(rList.get(0));
				// Saved with isPwd "1", so onInit fills in the password on the next launch.
				User user = new User();
				user.setMobile(eloginname.getText().toString());
				user.setPassword(etPassword.getText().toString());
				user.setIsPwd("1");
				user.setIsAutoLogin("1");
				user.setFlag(Global.M_USERFLAG);
				User.SaveUser(this, user);
				AddressBook addressBook = User.findAddressBook(this, Global.LOG_NAME);
				// An address-book entry is only created when none exists for LOG_NAME; an existing
				// entry is never overwritten here.
				if (addressBook == null) {
					AddressBook addressBook2 = new AddressBook();
					addressBook2.setLogName(Global.LOG_NAME);
					if (!"2".equals(Global.M_USERFLAG)) {
						addressBook2.setProvCode(rList.get(0).getString("provCode"));
						addressBook2.setProvince(rList.get(0).getString("prov"));
						addressBook2.setCity(rList.get(0).getString("city"));
						addressBook2.setCityCode(rList.get(0).getString("cityCode"));
						addressBook2.setCounty(rList.get(0).getString("county"));
						addressBook2.setCountyCode(rList.get(0).getString("countyCode"));
						addressBook2.setStreet(rList.get(0).getString("street"));
						// The parts are joined with no separator, so prov "A", city "B", county
						// "C" and street "D" give "ABCD".
						addressBook2.setAddress(rList.get(0).getString("prov") + rList.get(0).getString("city") + rList.get(0).getString("county") + rList.get(0).getString("street"));
					}
					addressBook2.setMobile(rList.get(0).getString("mobile"));
					if ("2".equals(Global.M_USERFLAG)) {
						addressBook2.setName(rList.get(0).getString("companyName"));
					} else {
						// When the reply's name is JSON null, LOG_NAME is used as the display
						// name.
						if (rList.get(0).isNull("name")) {
							addressBook2.setName(Global.LOG_NAME);
						} else {
							addressBook2.setName(rList.get(0).getString("name"));
						}
					}
					User.UpdateAddressBook(this, addressBook2);
				}
			}
			is = true;
		} catch (Exception e) {
			// A key missing from the reply, for example, lands here: the dialog is closed, a
			// network-failure toast is queued, and the method returns false.
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
			this.toastHandler.sendEmptyMessage(0);
			Log.e("EMS", e.getMessage());
		}
		return is;
	}

	/**
	 * Copies the login record into Global.CUSTOMER. Every key is required: the first missing key
	 * throws JSONException, which is only logged, and Global.CUSTOMER keeps its previous value.
	 * The value "je" fills both Je and EcouponAmount.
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
			customer.setJe(obj.getString("je"));
			customer.setEcouponAmount(obj.getString("je"));
			customer.setEcouponNo(obj.getString("yhqh"));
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
	 * Opens the find-password screen; this activity stays on the back stack.
	 */
	private void onFpasswod() {
		fpassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, FindPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Opens registration; this activity stays on the back stack.
	 */
	private void onRegist() {
		registBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs on the UI thread; what 0 is the only code it acts on, and it closes the progress
	 * dialog.
	 */
	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows worker-thread outcomes on the UI thread. This class only sends what 0 and what 5.
	 * Cases 3 and 4 call toString on obj directly, while case 5 uses String.valueOf, so a null
	 * obj, such as a missing error message from head, shows as "null" instead of throwing.
	 */
	private Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(MainActivity.this, "网络连接失败，请检查!", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(MainActivity.this, "登录服务器失败!", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 5:
				loginHintText.setVisibility(View.VISIBLE);
				Toast.makeText(MainActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
