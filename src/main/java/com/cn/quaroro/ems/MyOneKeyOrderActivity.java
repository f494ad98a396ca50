/*
 * Collects a sender's name, phone and province/city/county/street for a one-key pickup order and
 * submits it to a remote service. On start the form is filled from a saved AddressBook or, when
 * none exists, from a user-info request made on a worker thread. It can be refilled by shaking the
 * phone or pressing the locate button (a BaiduGps lookup), or by picking an entry from
 * OneKeyOrderPhoneActivity. Worker threads never touch views: they post to the Handler fields,
 * which run on the main thread. The province spinner's listener reloads cities, whose listener
 * reloads counties, and provinceCode, cityCode and countyCode decide which entry each reload
 * selects.
 */
package com.cn.quaroro.ems;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.model.AddressBook;
import com.cn.quaroro.ems.model.AddressPojo;
import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.model.User;
import com.cn.quaroro.ems.tools.BaiduGps;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.MySpinnerAdapter;
import com.cn.quaroro.ems.tools.NetHelper;
import com.cn.quaroro.ems.tools.ProvinceCityCounty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyOneKeyOrderActivity extends BaseActivity {
	private SensorManager sensorManager;// 管理器
	private Vibrator vibrator;// 震动
	/**
	 * Set true when a location lookup starts and back to false when GPS_OVER is handled, so shakes
	 * and button presses during a lookup do not start a second one.
	 */
	private boolean hasSensor = false;// 是否正在定位
	/**
	 * Holds the "from" extra returned by OneKeyOrderPhoneActivity; only the value "addressList"
	 * makes onActivityResult copy the returned address, street and postcode.
	 */
	String addressFrom = "";// 地址列表选择标识
	String type = "";

	private ProgressDialog myDialog = null;// 进度条

	/**
	 * INIT_OVER and GPS_OVER are the codes messageListener switches on; WEBSERVICE_OVER goes to
	 * messageListener2, which does not look at msg.what.
	 */
	private static final int INIT_OVER = 0;
	private static final int WEBSERVICE_OVER = 1;// 终端调用
	private static final int GPS_OVER = 2;
	private static final int NONE = -1;

	/**
	 * Display names of the current selection, kept in step with the spinners by their listeners
	 * and sent by oneKeyOrder as sendProv, sendCity and sendCounty.
	 */
	private String provinceVal = "";// 省
	private String cityVal = "";// 市
	private String countyVal = "";// 县
	private String addressStr = "";// 地址
	private String psegCode = "";// 地址列表邮编
	// 百度地址信息
	private String gpsProvince = "";
	/**
	 * Filled from the last location in GPS_OVER; the province, city and district names are matched
	 * against the local lists and DAOs to derive codes.
	 */
	private String gpsCity = "";
	private String gpsCounty = "";
	private String gpsStreet = "";

	/**
	 * Numeric IDs of the wanted province, city and county, null until set; setCityAdapter and
	 * setCountyAdapter select the entry whose ID equals these, else position 0, and oneKeyOrder
	 * sends them through String.valueOf, so a null code is sent as "null".
	 */
	private Integer provinceCode = null;
	private Integer cityCode = null;
	private Integer countyCode = null;

	/**
	 * Entries currently backing each spinner; provinceList is also searched by onActivityResult
	 * and the GPS handler to turn a province code into a spinner position.
	 */
	private List<AddressPojo> provinceList = null;// 查询省列表
	private List<AddressPojo> cityList = null;// 查询市列表
	private List<AddressPojo> countyList = null;// 查询县列表
	/**
	 * Response of the user-info request; display() reads only its first element, and only when no
	 * AddressBook is saved.
	 */
	private List<JSONObject> mList = null;// 用户信息返回
	private List<JSONObject> rList = null;

	/**
	 * A new client is built for each request, while head is shared: messageListener2 reads its ret
	 * and error message after the order request.
	 */
	NetHelper client = null;
	Head head = new Head();

	private EditText mobile = null;// 手机号
	private EditText name = null;// 姓名
	private EditText street = null;// 街道
	// 模拟多线程标识
	private int currentMessage = NONE;

	private Button yaoyiyao = null;
	private Button address = null;
	private Button orderSubmit = null;
	private EditText orderstreet = null;

	private Spinner province;

	private Spinner city;

	private Spinner county;

	private MySpinnerAdapter<AddressPojo> provinceadapter = null;
	private MySpinnerAdapter<AddressPojo> cityadapter = null;
	private MySpinnerAdapter<AddressPojo> countyadapter = null;

	private BaiduGps baiduGps = null;

	/**
	 * Handles the failure signal (what 323) from oneKeyOrder: dismisses the progress dialog and
	 * shows an alert whose button closes the activity; any other what is ignored.
	 */
	private Handler messageLi = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 323:
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				new AlertDialog.Builder(MyOneKeyOrderActivity.this)
						.setTitle("提示").setMessage("下单失败！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	final int which) {
										dialog.dismiss();
										finish();
									}
								}).show();
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Runs after the order request returns without exception; a ret of "0" in head closes the
	 * activity once the user confirms, anything else toasts head's error message and keeps the
	 * form open.
	 */
	private Handler messageListener2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
			if ("0".equals(head.getRet())) {
				new AlertDialog.Builder(MyOneKeyOrderActivity.this).setTitle("提示").setMessage("下单成功！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,	final int which) {
										dialog.dismiss();
										finish();
									}
								}).show();
			}else {
				Toast.makeText(MyOneKeyOrderActivity.this, head.getErrorMsg(),Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Main-thread handler for the startup and location threads; both cases dismiss the progress
	 * dialog first because each thread's starter shows one.
	 */
	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_OVER:// 网络请求，绑定数据，同步进行
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				display();
				break;
			case GPS_OVER:
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				hasSensor = false;
				// If no location arrived within the wait, nothing is changed and the form keeps
				// its values.
				if (baiduGps != null && baiduGps.getBdLocation() != null) {
					addressStr = baiduGps.getBdLocation().getAddrStr();
					gpsProvince = baiduGps.getBdLocation().getProvince();
					gpsCity = baiduGps.getBdLocation().getCity();
					gpsCounty = baiduGps.getBdLocation().getDistrict();
					gpsStreet = baiduGps.getBdLocation().getStreet()
							+ baiduGps.getBdLocation().getStreetNumber();
					orderstreet.setText(addressStr);
					try {
						provinceList = new ProvinceCityCounty(
								MyOneKeyOrderActivity.this).getAddressList(null,
								null, false);
						// Matches the located province name to a list entry by containment in
						// either direction, skipping empty values; a located "AB" matches an entry
						// "A", and a located "A" matches an entry "AB". The first match wins.
						for (int i = 0; i < provinceList.size(); i++) {
							if (!("".equals(provinceList.get(i).getValue()))
									&& (gpsProvince.contains(provinceList.get(i).getValue()) || provinceList
											.get(i).getValue()
											.contains(gpsProvince))) {
								provinceCode = provinceList.get(i).getID();
								break;
							}
						}
						// 修改地址本
						// the located city's code, which the county lookup below needs
						cityCode = DaoFactory.getInstance()
								.getCityDAO(MyOneKeyOrderActivity.this)
								.getCityCode(provinceCode.toString(), gpsCity);
						// Persists the located address as the saved AddressBook of the logged-in
						// user, so the next start of this screen reads it in display().
						AddressBook addressBook = new AddressBook();
						addressBook.setLogName(Global.LOG_NAME);
						addressBook.setMobile(mobile.getText().toString());
						addressBook.setName(name.getText().toString());
						addressBook.setAddress(addressStr);
						addressBook.setProvince(gpsProvince);
						addressBook.setProvCode(provinceCode.toString());
						addressBook.setCity(gpsCity);
						addressBook.setCityCode(Integer.valueOf(DaoFactory
								.getInstance()
								.getCityDAO(MyOneKeyOrderActivity.this)
								.getCityCode(provinceCode.toString(), gpsCity)).toString());
						addressBook.setCounty(gpsCounty);
						addressBook.setCountyCode(Integer.valueOf(DaoFactory.getInstance()
								.getZoneDAO(MyOneKeyOrderActivity.this)
								.getCountyCode(cityCode.toString(), gpsCounty)).toString());
						addressBook.setStreet(gpsStreet);
						User.UpdateAddressBook(MyOneKeyOrderActivity.this,
								addressBook);
						// Finds the position of provinceCode in provinceList; selecting it fires
						// the province listener, which reloads cities and then counties and picks
						// the entries matching the cityCode and countyCode derived here.
						Integer index = 0;
						if (provinceCode != null) {
							for (int i = 0; i < provinceList.size(); i++) {
								if (provinceList.get(i).getID().intValue() == provinceCode.intValue()) {
									provinceVal = provinceList.get(i).getValue();
									index = i;
									break;
								}
							}
						}
						cityCode = DaoFactory
								.getInstance()
								.getCityDAO(MyOneKeyOrderActivity.this)
								.getCityCode(provinceCode.toString(), gpsCity);
						countyCode = DaoFactory
								.getInstance()
								.getZoneDAO(MyOneKeyOrderActivity.this)
								.getCountyCode(cityCode.toString(), gpsCounty);
						province.setSelection(index);

					} catch (Exception e) {
						hasSensor = false;
					}
				}
				break;
			}
		}

	};

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		// 加速度感应
		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			float[] values = event.values;
			// A reading above 14 in magnitude on any of the three axes counts as a shake; while
			// hasSensor is true the shake is ignored, so only one lookup runs at a time.
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
						.abs(values[2]) > 14)) {
					try {
						// 如果没有正在定位，震动并启动GPS服务。
						if (!hasSensor) {
							// 震动提示并启动定位服务。
							long[] pattern = { 500, 500, 100, 50 };
							// Per the Vibrator pattern format: wait 500 ms, vibrate 500 ms, pause
							// 100 ms, vibrate 50 ms; the repeat index -1 plays it once.
							vibrator.vibrate(pattern, -1);
							GPSgetAddress();
						}
					} catch (Exception e) {

					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * Starts a location lookup: marks it in progress, shows a cancelable progress dialog, asks
	 * BaiduGps for a location and waits for it on a new thread.
	 */
	private void GPSgetAddress() {
		hasSensor = true;
		myDialog = ProgressDialog.show(MyOneKeyOrderActivity.this, "EMS", getString(R.string.GPS_tishi), true, true);
		baiduGps = BaiduGps.getInstance(getApplicationContext());
		baiduGps.getLocation();
		new Thread() {
			public void run() {
				// 最多等待10秒获取定位结果
				Long time = System.currentTimeMillis();
				// Spins until a location is present or 10000 ms have passed, then posts GPS_OVER
				// either way; a fix at 3 s posts at about 3 s, no fix posts at 10 s.
				while ((System.currentTimeMillis() - time < 10000)
						&& baiduGps.getBdLocation() == null) {

				}
				messageListener.sendEmptyMessage(GPS_OVER);
			}
		}.start();

	}

	/**
	 * Runs on the startup thread. Makes the user-info request only when no AddressBook is saved
	 * for Global.LOG_NAME and keeps the response in mList for display(); failures are logged and
	 * mList stays null.
	 */
	private void initData() {
		try {
			AddressBook addressbook = User.findAddressBook(this, Global.LOG_NAME);
			if (addressbook == null) {
				client = new NetHelper();
				client.Create("https://shipping.ems.com.cn:8000/ems-mobile/json/API/userinfonew");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("logName", Global.LOG_NAME));
				params.add(new BasicNameValuePair("mobile", Global.M_MOBILE));
				params.add(new BasicNameValuePair("accessId", Global.M_ACCESSID));
				List<JSONObject> rList = client.execute(params, head);
				mList = rList;
			}
		} catch (Exception e) {
			Log.e("EMS", e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits shake detection to the time the
		// screen is in the foreground.
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 解除注册监听器
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title bar to show.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.myonekeyorder);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_bg2);
		Button title_button = (Button) this.findViewById(R.id.title_button);
		title_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.onekeyordertoptitle));

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		yaoyiyao = (Button) this.findViewById(R.id.ordergetGps);
		yaoyiyao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!hasSensor) {
					// 震动提示并启动定位服务。
					long[] pattern = { 500, 500, 100, 50 };
					vibrator.vibrate(pattern, -1);
					GPSgetAddress();
				}
			}
		});
		// Opens the address picker with request code 1; onActivityResult handles its reply only
		// when the result code is also 1.
		address = (Button) this.findViewById(R.id.defaultAddressMessage);
		address.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyOneKeyOrderActivity.this,	OneKeyOrderPhoneActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("from", "addressList");
				bundle.putString("type", "pickup");
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});

		orderstreet = (EditText) this.findViewById(R.id.orderstreet);
		province = (Spinner) this.findViewById(R.id.orderprovince);

		city = (Spinner) this.findViewById(R.id.ordercity);

		county = (Spinner) this.findViewById(R.id.ordercounty);

		mobile = (EditText) this.findViewById(R.id.senderMobile);
		name = (EditText) this.findViewById(R.id.senderName);
		street = (EditText) this.findViewById(R.id.orderstreet);

		// Stays up until the startup thread posts INIT_OVER.
		myDialog = ProgressDialog.show(MyOneKeyOrderActivity.this, getString(R.string.app_name), getString(R.string.gerenziliao_tishi1), true, true);

		// 提交
		orderSubmit = (Button) findViewById(R.id.myOneKeySubmit);
		// Valid input opens DialogActivity with request code 0; the order is sent only when it
		// returns result code 0 with isSubmit true.
		orderSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (checkData()) {
					Intent intent = new Intent(MyOneKeyOrderActivity.this,	DialogActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});

		// The finally block posts INIT_OVER even if initData throws, so the dialog is always
		// dismissed and display() always runs.
		new Thread() {
			public void run() {
				try {
					initData();
				} catch (Exception e) {
					Log.e("EMS", e.getMessage());
				} finally {
					messageListener.sendEmptyMessage(INIT_OVER);
				}
			}
		}.start();
		editEditText(name);
		editEditText(mobile);
		editEditText(orderstreet);
	}

	/**
	 * Checks name, mobile, province, city, county and street in that order, each as non-blank
	 * after trim (the spinners by their selected entry's value); the first failure shows its toast
	 * and returns false, and true comes back only if all pass.
	 */
	private boolean checkData() {
		boolean result = false;
		if (name.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入寄件人信息！",
					Toast.LENGTH_LONG).show();
		} else if (mobile.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG)
					.show();
		} else {
			AddressPojo provincePojo = (AddressPojo)province.getSelectedItem();
			String checkProvinceVal = provincePojo == null ? null : provincePojo.getValue();
			if (checkProvinceVal != null
					&& checkProvinceVal.trim().length() != 0) {
				AddressPojo cityPojo = (AddressPojo)city.getSelectedItem();
				String checkCityVal = cityPojo == null ? null : cityPojo.getValue();
				if (checkCityVal != null && checkCityVal.trim().length() != 0) {
					AddressPojo countyPojo = (AddressPojo)county.getSelectedItem();
					String checkCountyVal = countyPojo == null ? null : countyPojo.getValue();
					if (checkCountyVal != null	&& checkCountyVal.trim().length() != 0) {
						if (street.getText().toString().trim().length() == 0) {
							Toast.makeText(this, "请输入街道地址信息！",	Toast.LENGTH_LONG).show();
						} else {
							result = true;
						}
					} else {
						Toast.makeText(this, "请选择县信息！",	Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "请选择市信息！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "请选择省信息！",Toast.LENGTH_LONG).show();
			}
		}
		return result;
	}

	/**
	 * Runs on a worker thread. Sends the form's name, mobile and street, the province/city/county
	 * names and codes held in fields, and psegCode from the saved AddressBook. On success posts
	 * WEBSERVICE_OVER to messageListener2; any exception posts 323 to messageLi and returns first.
	 */
	private void oneKeyOrder() {
		// servlet 请求
		try {
			String url = "https://shipping.ems.com.cn:8000/ems-mobile/json/API/createorder";
			client = new NetHelper();
			client.Create(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("accessId", Global.M_ACCESSID));
			params.add(new BasicNameValuePair("logName", Global.LOG_NAME));
			AddressBook book = User.findAddressBook(this, Global.LOG_NAME);
			// the sender is the one checked on the form
			params.add(new BasicNameValuePair("sendMobile", mobile.getText().toString().trim()));
			params.add(new BasicNameValuePair("sendProv", provinceVal));
			params.add(new BasicNameValuePair("sendCity", cityVal));
			params.add(new BasicNameValuePair("sendCounty", countyVal));
			params.add(new BasicNameValuePair("sendStreet", street.getText().toString().trim()));
			params.add(new BasicNameValuePair("psegCode", book.getPsegCode()));
			params.add(new BasicNameValuePair("sendName", name.getText().toString().trim()));
			params.add(new BasicNameValuePair("sendProvCode", String.valueOf(provinceCode)));
			params.add(new BasicNameValuePair("sendCityCode", String.valueOf(cityCode)));
			params.add(new BasicNameValuePair("sendCountyCode", String.valueOf(countyCode)));
			params.add(new BasicNameValuePair("clientType", "android"));
			params.add(new BasicNameValuePair("ecouponNo", ""));
			params.add(new BasicNameValuePair("ecouponAmount", ""));
			rList = client.execute(params, head);
			// The coupon fields are cleared after each request; the request itself always sends
			// them empty.
			ecouponNo = "";
			ecouponAmount = "";
		} catch (Exception e) {
			messageLi.sendEmptyMessage(323);
			return;
		} finally {
			currentMessage = 1;
		}
		while (currentMessage != 1) {
		}
		messageListener2.sendEmptyMessage(WEBSERVICE_OVER);
	}

	/**
	 * Set from DialogActivity's hasPaper extra when an order is confirmed, NONE when the extra is
	 * absent.
	 */
	private int hasPaper = NONE;
	private String ecouponAmount = "";
	private String ecouponNo = "";

	/**
	 * Fills the form on the main thread after startup, preferring the saved AddressBook and
	 * otherwise building one from mList's first element with "" for null JSON fields. It then
	 * loads provinces, selects the saved province or the first entry when no code is saved, and
	 * keeps the saved city and county codes for the cascade. Exceptions are swallowed.
	 */
	private void display() {
		try {
			AddressBook addressBook = User.findAddressBook(this, Global.LOG_NAME);
			if (addressBook == null) {
				if (mList != null) {
					addressBook = new AddressBook();
					addressBook.setMobile(mList.get(0).isNull("mobile") ? "" : mList.get(0).getString("mobile"));
					addressBook.setName(mList.get(0).isNull("name") ? "" : mList.get(0).getString("name"));
					addressBook.setStreet(mList.get(0).isNull("street") ? "" : mList.get(0).getString("street"));
					addressBook.setProvCode(mList.get(0).isNull("provCode") ? "" : mList.get(0).getString("provCode"));
					addressBook.setCityCode(mList.get(0).isNull("cityCode") ? "" : mList.get(0).getString("cityCode"));
					addressBook.setCountyCode(mList.get(0).isNull("countyCode") ? "" : mList.get(0).getString("countyCode"));
					addressBook.setStreet(mList.get(0).isNull("street") ? "" : mList.get(0).getString("street"));
				}
			}
			// 添加手机号码
			mobile.setText(addressBook.getMobile());
			name.setText(addressBook.getName());
			street.setText(addressBook.getStreet());
			provinceList = new ProvinceCityCounty(this).getAddressList(null, null, false);
			provinceadapter = new MySpinnerAdapter<AddressPojo>(this,R.layout.my_spinnerk, R.id.name_text, provinceList);
			provinceadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
			province.setAdapter(provinceadapter);
			provinceadapter.notifyDataSetChanged();
			Integer index = 0;
			if (addressBook.getProvCode() == null	|| "".equals(addressBook.getProvCode())) {
				provinceVal = provinceList.get(0).getValue();
				provinceCode = provinceList.get(0).getID();
			} else {
				try {
					// A province code that is not a number becomes 0, so the loop below matches
					// only an entry with ID 0 and otherwise leaves index 0.
					provinceCode = Integer.valueOf(addressBook.getProvCode());
				} catch (Exception e) {
					provinceCode = 0;
				}
				for (int i = 0; i < provinceList.size(); i++) {
					if (provinceList.get(i).getID().intValue() == provinceCode.intValue()) {
						provinceVal = provinceList.get(i).getValue();
						index = i;
						break;
					}
				}
			}
			if (addressBook.getCityCode() != null && !("".equals(addressBook.getCityCode()))) {
				cityCode = Integer.valueOf(addressBook.getCityCode());
			}
			if (addressBook.getCountyCode() != null	&& !("".equals(addressBook.getCountyCode()))) {
				countyCode = Integer.valueOf(addressBook.getCountyCode());
			}
			province.setSelection(index);
			street.setText(addressBook.getStreet());

			// Updates provinceVal and provinceCode from the chosen entry and reloads the city
			// spinner; errors from the reload are ignored.
			province.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					AddressPojo pojo = (AddressPojo)province.getSelectedItem();
					provinceVal = pojo.getValue();
					provinceCode = pojo.getID();
					try {
						setCityAdapter(pojo);
					} catch (Exception e) {

					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Does the same for counties, so a province change ripples down to the county spinner.
			city.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					AddressPojo pojo = (AddressPojo)city.getSelectedItem();
					cityVal = pojo.getValue();
					cityCode = pojo.getID();
					try {
						setCountyAdapter(pojo);
					} catch (Exception e) {

					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// Only records the chosen county's name and code; it loads nothing.
			county.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					AddressPojo pojo = (AddressPojo)county.getSelectedItem();
					countyVal = pojo.getValue();
					countyCode = pojo.getID();
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			// On the no-saved-book path this stores the user-info values, so later starts skip the
			// network request in initData.
			User.UpdateAddressBook(this, addressBook);
		} catch (Exception e) {

		}
	}

	/**
	 * Fetches the cities of the given province and selects the one whose ID equals cityCode, else
	 * the first; cityCode 5 with IDs 3, 5, 8 selects position 1 and sets cityVal. Without a match
	 * cityVal is left for the city listener, which the selection fires and which loads counties.
	 */
	private void setCityAdapter(AddressPojo pojo) throws Exception {
		cityList = new ProvinceCityCounty(this).getAddressList(
						"https://shipping.ems.com.cn:8000/ems-mobile/json/API/city", pojo, false);
		cityadapter = new MySpinnerAdapter<AddressPojo>(this,
				R.layout.my_spinnerk, R.id.name_text, cityList);
		cityadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
		city.setAdapter(cityadapter);
		cityadapter.notifyDataSetChanged();
		int m = 0;
		int index = 0;
		if (cityCode != null) {
			for (m = 0; m < cityList.size(); m++) {
				if (cityList.get(m).getID().intValue() == cityCode.intValue()) {
					cityVal = cityList.get(m).getValue();
					index = m;
					break;
				}
			}
		}
		city.setSelection(index);
	}

	/**
	 * Same steps as setCityAdapter for counties, passing true as the last argument and matching
	 * countyCode; this ends the cascade.
	 */
	private void setCountyAdapter(AddressPojo pojo) throws Exception {
		countyList = new ProvinceCityCounty(this).getAddressList(
						"https://shipping.ems.com.cn:8000/ems-mobile/json/API/county", pojo, true);
		countyadapter = new MySpinnerAdapter<AddressPojo>(this,
				R.layout.my_spinnerk, R.id.name_text, countyList);
		countyadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
		county.setAdapter(countyadapter);
		countyadapter.notifyDataSetChanged();
		int n = 0;
		int index = 0;
		if (countyCode != null) {
			for (n = 0; n < countyList.size(); n++) {
				if (countyList.get(n).getID().intValue() == countyCode.intValue()) {
					countyVal = countyList.get(n).getValue();
					index = n;
					break;
				}
			}
		}
		county.setSelection(index);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Confirm-dialog reply: on isSubmit true it shows a progress dialog, stores hasPaper and
		// runs oneKeyOrder on a new thread, since that method blocks on a network call.
		if (requestCode == 0 && resultCode == 0 && intent != null) {
			boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
			if (isSubmit) {
				myDialog = ProgressDialog.show(MyOneKeyOrderActivity.this,"EMS", "正在提交...", true, true);
				hasPaper = intent.getIntExtra("hasPaper", NONE);
				new Thread() {
					public void run() {
						oneKeyOrder();
					}
				}.start();
			}
		}
		// Address-picker reply: copies name and mobile into the form, parses the returned codes
		// and selects the province so the cascade picks the returned city and county. The lookup
		// needs provinceList from display(); a parse or lookup exception is printed and the
		// spinners keep their selection.
		if (requestCode == 1 && resultCode == 1) {
			Bundle bundle = intent.getExtras();
			String senderName = bundle.getString("name");
			String senderMobile = bundle.getString("mobile");
			addressFrom = bundle.getString("from");
			type = bundle.getString("type");
			name.setText(senderName);
			mobile.setText(senderMobile);
			AddressBook addressBook = new AddressBook();
			addressBook.setLogName(Global.LOG_NAME);
			addressBook.setProvince(bundle.getString("province"));
			addressBook.setProvCode(bundle.getString("provCode"));
			addressBook.setCity(bundle.getString("city"));
			addressBook.setCityCode(bundle.getString("cityCode"));
			addressBook.setCounty(bundle.getString("county"));
			addressBook.setCountyCode(bundle.getString("countyCode"));
			try {
				Integer index = 0;
				if(bundle.getString("provCode") != null && bundle.getString("provCode").trim().length() > 0){
					provinceCode = Integer.parseInt(bundle.getString("provCode"));
					for(int i = 0; i < provinceList.size(); i++){
						if(provinceList.get(i).getID().intValue() == provinceCode.intValue()){
							provinceVal = provinceList.get(i).getValue();
							index = i;
							break;
						}
					}
				}
				if(bundle.getString("cityCode") != null && bundle.getString("cityCode").trim().length() > 0){
					cityCode = Integer.parseInt(bundle.getString("cityCode"));
				}
				if(bundle.getString("countyCode") != null && bundle.getString("countyCode").trim().length() > 0){
					countyCode = Integer.parseInt(bundle.getString("countyCode"));
				}
				province.setSelection(index);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Only an entry from the address list carries address, street and postcode; the full
			// address string fills both the street field and the saved street, while any other
			// source clears the street field.
			if ("addressList".equals(addressFrom)) {
				addressStr = bundle.getString("address");
				gpsStreet = bundle.getString("street");
				psegCode = bundle.getString("psegCode");
				orderstreet.setText(addressStr);
				addressBook.setPsegCode(psegCode);
				addressBook.setAddress(addressStr);
				addressBook.setStreet(addressStr);
			} else {
				orderstreet.setText("");
				addressBook.setAddress("");
			}
			// The reply is saved as the AddressBook for Global.LOG_NAME, which is what display()
			// and oneKeyOrder's psegCode read later.
			addressBook.setMobile(senderMobile);
			addressBook.setName(senderName);
			User.UpdateAddressBook(this, addressBook);
		}
	}
}
