/*
 * Lets the user create or edit one address-book entry made of name, nickname, mobile, a
 * province/city/county cascade and a street. onCreate reads the launch extras, either as an edit
 * key (sid, name, nickname) or as prefilled "onekey" values. It then shows a progress dialog and
 * queries the entry on a background thread, and the INIT_OVER message runs display() on the main
 * thread to build the province spinner and restore the stored codes. Picking a province reloads
 * the cities and picking a city reloads the counties, each preselecting the stored code. A shake
 * or the btnyao button fills the region and street from a Baidu location fix, and submit posts the
 * entry and hands the values back through setResult.
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.model.AddressPojo;
import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.tools.BaiduGps;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.MySpinnerAdapter;
import com.cn.quaroro.ems.tools.NetHelper;
import com.cn.quaroro.ems.tools.ProvinceCityCounty;
import com.cn.quaroro.ems.tools.RegexPattern;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SaveAddressActivity extends BaseActivity {
	private ProgressDialog myDialog = null;
	
	/**
	 * True while a location lookup is running, so that further shakes or button presses do not
	 * start a second lookup; the GPS_OVER branch clears it.
	 */
	private boolean hasSensor = false;
	
	private EditText mobile = null;
	
	private String hidGender = null;
	
	private Spinner province = null;
	
	private Spinner city = null;
	
	private Spinner county = null;
	
	/**
	 * Current region codes, kept in step with the spinners by their listeners; a code of 0 is sent
	 * and returned as an empty string.
	 */
	private Integer provinceCode = null;
	
	private Integer cityCode = null;
	
	private Integer countyCode = null;
	
	/**
	 * Region values taken from the extras in "onekey" mode; display() copies them into the current
	 * fields.
	 */
	private Integer provinceCode_one = null;
	
	private Integer cityCode_one = null;
	
	private Integer countyCode_one = null;
	
	private EditText street = null;
	
	private EditText name = null;
	
	private EditText nickname = null;
	
	/**
	 * Rows returned by the entry query; display() reads only the first row, and the field stays
	 * null when the query fails or returns no rows.
	 */
	private List<JSONObject> mList = null;
	
	/**
	 * Id of the entry being edited; when it is non-null, sendData sends operate "U" plus the sid
	 * and display() loads mList into the form.
	 */
	private String hsid = null;
	
	private String hname = null;
	
	private String hnickname = null;
	
	private String hidIsDefault = null;
	
	private String provinceVal = "";
	
	private String cityVal = "";
	
	private String countyVal = "";
	
	private String provinceVal_one = "";
	
	private String cityVal_one = "";
	
	private String countyVal_one = "";
	
	private List<AddressPojo> provinceList = null;
	
	private List<AddressPojo> cityList = null;
	
	private List<AddressPojo> countyList = null;
	
	private MySpinnerAdapter<AddressPojo> provinceadapter = null;
	
	private MySpinnerAdapter<AddressPojo> cityadapter = null;
	
	private MySpinnerAdapter<AddressPojo> countyadapter = null;
	
	private BaiduGps baiduGps = null;
	
	private Button selectFromPhoneText = null;
	
	private Button btnyao = null;
	
	private SensorManager sensorManager;// 定义传感器管理对象
	
	NetHelper client = null;
	
	Head head = new Head();
	
	/**
	 * Mode taken from the "one_address" extra: "address" means edit by sid, and "onekey" means the
	 * form is prefilled from the extras and onSubmit neither shows nor wires the submit button.
	 */
	private String tempstr = "";
	
	private static final int INIT_OVER = 0;
	
	private static final int GPS_OVER = 2;
	
	private Vibrator vibrator;
	
	/**
	 * 处理消息
	 */
	private Handler messageListener = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			// Both messages come from worker threads, so the dialog and the views are touched only
			// here on the main thread.
			switch (msg.what) {
				case INIT_OVER :
					if(null != myDialog && myDialog.isShowing()){
						myDialog.dismiss();
					}
					// display() must run only after initData has finished, because it reads mList.
					display();
					break;
				// If no fix arrived within the polling window, getBdLocation() is null and this
				// branch only dismisses the dialog and clears the flag.
				case GPS_OVER:
					if(null != myDialog && myDialog.isShowing()){
						myDialog.dismiss();
					}
					hasSensor = false;
					if (baiduGps!=null && baiduGps.getBdLocation()!=null) {
						provinceVal = baiduGps.getBdLocation().getProvince()   ;
						cityVal = baiduGps.getBdLocation().getCity() ;
						countyVal = baiduGps.getBdLocation().getDistrict() ;
						street.setText(baiduGps.getBdLocation().getStreet()+baiduGps.getBdLocation().getStreetNumber());
						Integer index = 0;
						// Keeps the last province whose name is contained in the located name; for
						// example, a located "Hebei Province" matches a list value "Hebei". With
						// no match, index stays 0 and provinceCode keeps its earlier value.
						for (int i = 0; i < provinceList.size(); i++) {
							if (provinceVal.contains(provinceList.get(i).getValue())) {
								provinceCode = provinceList.get(i).getID();
								index = i;
							}
						}
						provinceadapter.notifyDataSetChanged();
						// City and county codes are resolved by name from the local DAOs before
						// the province is selected, so the province listener's setCityAdapter and
						// the city listener's setCountyAdapter can preselect them.
						cityCode = DaoFactory.getInstance().getCityDAO(SaveAddressActivity.this).getCityCode(provinceCode.toString(),cityVal);
						countyCode = DaoFactory.getInstance().getZoneDAO(SaveAddressActivity.this).getCountyCode(cityCode.toString(),countyVal);
						province.setSelection(index);
						
					}
					break;
				default:break;
			}
		}
	};
	
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		@Override
		public void onSensorChanged(SensorEvent event) {
			int sensorType = event.sensor.getType();
			//values[0]:X轴，values[1]：Y轴，values[2]：Z轴
			float values[] = event.values;
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// The threshold is 14 m/s² on any single axis; gravity alone gives about 9.8, so
				// only a real shake passes it.
				if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math.abs(values[2]) > 14)) {
					try {
						if (!hasSensor) {
							// Android vibration pattern: wait 500 ms, vibrate 500 ms, pause 100
							// ms, vibrate 50 ms; -1 means the pattern plays once.
							vibrator.vibrate(new long[]{500,500,100,50},-1);
							GPSgetAddress();
						}
					} catch (Exception e) {
					}
				}
			}
		}
	};
	Button btSubmit = null;
	@Override
	protected void onResume() {
		//在当前的activity中注册监听器
		super.onResume();
		// The listener is registered in onResume and removed in onPause, so shakes are handled
		// only while this screen is in the foreground.
		if (sensorManager != null) {// 注册监听器
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			// 第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频率
		}
	}
	
	@Override
    protected void onPause() {
        // 取消注册
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }

    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// A custom title feature must be requested before setContentView, and its layout can
			// be set only after it.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.save_address);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_bg2);
			
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(getString(R.string.dizhibo));
			Button title_button = (Button)findViewById(R.id.title_button);
			
			title_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});
			
			mobile = (EditText) findViewById(R.id.mobile);
			
			province = (Spinner) findViewById(R.id.province);
			
			city = (Spinner) findViewById(R.id.city);
			
			county = (Spinner) findViewById(R.id.county);
			
			street = (EditText) findViewById(R.id.street);
			
			name = (EditText) findViewById(R.id.name);
			
			nickname = (EditText) findViewById(R.id.nickname);
			
			Bundle myBundelForGetName = getIntent().getExtras();
			if (myBundelForGetName != null) {
				/**
				 * 修改地址信息标识
				 **/
				tempstr = myBundelForGetName.getString("one_address");
				
				// "address" selects edit mode; any other value reads the full prefilled address,
				// whose code extras must be numeric strings or parseInt throws into the outer
				// catch.
				if (tempstr.equals("address")) {
					hsid = myBundelForGetName.getString("sid");
					hname = myBundelForGetName.getString("name");
					hnickname = myBundelForGetName.getString("nickname");
				} else {
					hname = myBundelForGetName.getString("name");
					hnickname = myBundelForGetName.getString("nickname");
					provinceVal_one = myBundelForGetName.getString("province");
					provinceCode_one = Integer.parseInt(myBundelForGetName.getString("provinceCode"));
					cityVal_one = myBundelForGetName.getString("city");
					cityCode_one = Integer.parseInt(myBundelForGetName.getString("cityCode"));
					countyVal_one = myBundelForGetName.getString("county");
					countyCode_one = Integer.parseInt(myBundelForGetName.getString("countyCode"));
					name.setText(hname);
					nickname.setText(hnickname);
					mobile.setText(myBundelForGetName.getString("mobile"));
					street.setText(myBundelForGetName.getString("street").toString());
				}
			}
			// The dialog is indeterminate and cancelable; the INIT_OVER message dismisses it.
			myDialog = ProgressDialog.show(SaveAddressActivity.this, "Courier",
					"正在获取数据...", true, true);
			// onSubmit must run after tempstr is read, because the mode decides whether the button
			// is shown and wired.
			onSubmit();
			new Thread() {
				@Override
				public void run() {
					try {
						initData();
					} catch (Exception e) {
						Log.e("Courier", e.getMessage());
					} finally{
						// Sent from finally, so the dialog closes and display() runs even when
						// initData throws.
						messageListener.sendEmptyMessage(INIT_OVER);
					}
				}
			}.start();
			
			selectFromPhoneText = (Button) findViewById(R.id.selectFromPhoneText);
			selectFromPhoneText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the contact picker restricted to phone entries; the result arrives in
					// onActivityResult.
					Intent i = new Intent(Intent.ACTION_PICK,
							Uri.parse("content://contacts"));
					i.setType("vnd.android.cursor.dir/phone_v2");
					SaveAddressActivity.this.startActivityForResult(i, 11);
				}
			});
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);//获取震动全局对象
			
			btnyao = (Button) findViewById(R.id.btnyao);
			btnyao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (!hasSensor) {
							vibrator.vibrate(new long[]{500,500,100,50},-1);
							GPSgetAddress();
						}
					} catch (Exception e) {
					}
				}
			});
			
			editEditText(nickname); 
			editEditText(name); 
			editEditText(mobile); 
			editEditText(street); 
		} catch (Exception e) {
			Log.e("Courier", e.getMessage());
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sets the busy flag and shows a dialog, then starts a Baidu location request. A thread polls
	 * for up to 10 seconds for a location and then posts GPS_OVER whether or not one arrived.
	 */
	private void GPSgetAddress() {
		hasSensor = true;
		myDialog = ProgressDialog.show(this, "Courier",
                getString(R.string.GPS_tishi), true, true);
		baiduGps = BaiduGps.getInstance(getApplicationContext());
		baiduGps.getLocation();
		new Thread() {
			@Override
			public void run() {
				Long time = System.currentTimeMillis();
				while(System.currentTimeMillis()-time<10000){
					if (baiduGps.getBdLocation() != null) {
						break;
					}
				}
				messageListener.sendEmptyMessage(GPS_OVER); 
			}
		}.start();
	}
	
	@Override
	/**
	 * 等待选择联系人的结果
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Any OK result that carries data is treated as a picked phone row. Its number and display
		// name from the first cursor row replace the mobile and name fields.
		super.onActivityResult(requestCode, resultCode, data);
		// 当请求返回时
		if (resultCode == RESULT_OK && data != null) {
			Uri contactUri = data.getData();
			String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.Contacts.DISPLAY_NAME };
			// 实例化Cursor
			Cursor cursor = getContentResolver().query(contactUri, projection, null,null, null);
			// 讲游标移动到第一项
			cursor.moveToFirst();
			// 得到NUMBER列的索引
			int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			// 得到对应行对应列上的数据
			String number = cursor.getString(column);
			name.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
			mobile.setText(number);
			cursor.close();
		}
	}
	
	/**
	 * 注册事件
	 */
	private void onSubmit() {
		// The listener below is attached only when the mode is not "onekey".
		btSubmit = ((Button) findViewById(R.id.btSubmit));
		if (!tempstr.equals("onekey")) {
			btSubmit.setVisibility(View.VISIBLE);
			btSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// sendData returns false only when validation fails, so a valid form always
					// returns its values and closes the screen whatever the server answered; the
					// server outcome is shown only as a toast.
					if (sendData()) {
						Intent backIntent = new Intent();
						
						// 创建Bundle对象
						Bundle stringBundle = new Bundle();
						
						// 将值放入Bundle对象中
						stringBundle.putString("myName", "111");
						
						stringBundle.putString("name", name.getText()
								.toString());
						
						stringBundle.putString("from", "addressList");
						
						stringBundle.putString("sid", hsid);
						
						stringBundle.putString("sex", hidGender);
						
						stringBundle.putString("mobile", mobile.getText()
								.toString());
						// The display address joins the three region names and the street with no
						// separators.
						stringBundle.putString("address", provinceVal
								+ cityVal + countyVal + street.getText()
										.toString());
						// Codes are unboxed for the comparison; for example, provinceCode 0
						// becomes "" and 12 becomes "12".
						stringBundle.putString("provCode", provinceCode == 0
								 ? "" : provinceCode.toString());
						
						stringBundle.putString("cityCode", cityCode == 0 
								 ? "" : cityCode.toString());
						
						stringBundle.putString("countyCode",
								countyCode == 0 ? "" 
										: countyCode.toString());
						stringBundle.putString("street", street.getText()
								.toString());
						// 将Bundle对象设置到Intent对象中
						backIntent.putExtras(stringBundle);
						
						// 设置返回值
						SaveAddressActivity.this.setResult(1, backIntent);
						finish();
					}
				}
			});
		}
	}
	
	/**
	 * Queries the stored entry by logName, sid, name and accessId on the calling worker thread.
	 * mList is replaced only when at least one row comes back, and failures are only logged.
	 */
	private void initData(){
		try {
			client = new NetHelper();
			client.Create("https://api.courier.example:8000/mobile/json/API/queryaddrbook");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("logName", Global.LOG_NAME));
			
			params.add(new BasicNameValuePair("sid", this.hsid));
			
			params.add(new BasicNameValuePair("name", this.hname));
			
			params.add(new BasicNameValuePair("accessId", Global.M_ACCESSID));
			List<JSONObject> rList =  client.execute(params, head);
			
			if (rList != null
					&& rList.size() >= 1) {
				mList = rList;
			}
		} catch (Exception e) {
			Log.e("Courier",e.getMessage());
		}
	}
	
	/**
	 * 设置数据
	 */
	private void display(){
		try {
			// When editing an entry that could not be loaded, the screen shows a message and
			// closes instead of showing an empty form.
			if (this.hsid != null && mList == null) {
				Toast.makeText(this, getString(R.string.save_address_tishi1), Toast.LENGTH_LONG).show();
				finish();
			} else {
				
				/** 省份,开始 */
				ProvinceCityCounty province_city_county = new ProvinceCityCounty(this);
				// The province list comes from ProvinceCityCounty with a null source, unlike the
				// city and county lists, which are fetched from the server.
				provinceList = province_city_county.getAddressList(null,null,false);
				
				this.provinceadapter = new MySpinnerAdapter<AddressPojo>(
						SaveAddressActivity.this, R.layout.my_spinnerk, R.id.name_text,provinceList);
				this.provinceadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
				province.setAdapter(provinceadapter);
				provinceadapter.notifyDataSetChanged();
				
				Integer index = 0;
				// Defaults to the first province, used for a new entry or when the stored entry
				// has no province code.
				provinceVal = provinceList.get(0).getValue();
				provinceCode = provinceList.get(0).getID();
				if (this.hsid != null) {
					// A blank stored provCode keeps the defaults. An unreadable one sets the code
					// to 0, which matches no list ID, so index stays 0.
					if (mList.get(0).get("provCode") == null
							|| mList.get(0).get("provCode").toString().trim().length() == 0) {
						
					} else {
						try {
							provinceVal = mList.get(0).getString("prov");
							provinceCode = mList.get(0).getInt("provCode");
							
						} catch (Exception e1) {
							provinceCode = 0;
						}
						for (int i = 0; i < provinceList.size(); i++) {
							if (provinceList.get(i).getID().intValue() == provinceCode.intValue()) {
								index = i;
								break;
							}
						}
					}
				}else if (tempstr.equals("onekey")) {
					provinceVal = provinceVal_one;
					provinceCode = provinceCode_one;
					for (int i = 0; i < provinceList.size(); i++) {
						if (provinceList.get(i).getID().intValue() == provinceCode_one.intValue()) {
							index = i;
							break;
						}
					}
				}
				
				// City and county codes are only stored here; they take effect later, when
				// setCityAdapter and setCountyAdapter look for them in their freshly loaded lists.
				if (this.hsid != null) {
					if (mList.get(0).get("cityCode") == null
							|| mList.get(0).get("cityCode").toString().trim().length() == 0) {
					} else {
						try {
							cityVal = mList.get(0).getString("city");
							cityCode = mList.get(0).getInt("cityCode");
						} catch (Exception e1) {
							cityCode = 0;
						}
					}
				} else if (tempstr.equals("onekey")) {
					cityVal = cityVal_one;
					cityCode = cityCode_one;
				}
				
				if (this.hsid != null) {
					if (mList.get(0).get("countyCode") == null
							|| mList.get(0).get("countyCode").toString().trim().length() == 0) {
					} else {
						try {
							countyVal = mList.get(0).getString("county");
							countyCode = mList.get(0).getInt("countyCode");
						} catch (Exception e1) {
							countyCode = 0;
						}
					}
				} else if (tempstr.equals("onekey")) {
					countyVal = countyVal_one;
					countyCode = countyCode_one;
				}
				// Selecting the province is what leads the province listener to load the cities
				// and then, through the city listener, the counties.
				province.setSelection(index);
				/** 省份,结束 */
				
				/** 使用上次数据,开始 */
				if (this.hsid != null) {
					mobile.setText(mList.get(0).getString("mobile"));
					name.setText(mList.get(0).getString("name"));
					nickname.setText(mList.get(0).getString("nickname"));
					// In "onekey" mode the street already came from the extras, so the stored
					// street does not overwrite it.
					if (!tempstr.equals("onekey")) {
						street.setText(mList.get(0).getString("street"));
					}
					
				}
				/** 使用上次数据,结束 */
				
				/** 省份监听事件,开始 */
				province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long selectId) {
						// Each province choice refreshes the current value and code, then rebuilds
						// the city spinner.
						AddressPojo pojo = (AddressPojo) province.getSelectedItem();
						provinceVal = pojo.getValue();
						provinceCode = pojo.getID();
						try {
							setCityAdapter(pojo);
						} catch (Exception e) {
							Log.e("Courier",e.getMessage());
						}
					}
					
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
				/** 省份监听事件,结束 */
				
				/** 城市监听事件,开始 */
				city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long selectId) {
						// Each city choice refreshes the current value and code, then rebuilds the
						// county spinner.
						AddressPojo pojo = (AddressPojo) city.getSelectedItem();
						cityVal = pojo.getValue();
						cityCode = pojo.getID();
						try {
							setCountyAdapter(pojo);
						} catch (Exception e) {
							Log.e("Courier",
									e.getMessage());
						}
					}
					
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				/** 城市监听事件,结束 */
				
				/** 地区监听事件,开始 */
				county.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long selectId) {
						// The county is the last level, so its choice only updates the current
						// value and code.
						AddressPojo pojo = (AddressPojo) county.getSelectedItem();
						countyVal = pojo.getValue();
						countyCode = pojo.getID();
						
					}
					
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				/** 地区监听事件,结束 */
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 发送数据
	 */
	private boolean sendData() {
		// Validates first; on success it posts the entry on a worker thread, waits for it, then
		// reports the server result from head.
		boolean sendResult = true;
		if (!verifyData())
			sendResult = false;
		else {
			Thread worker = new Thread(){
				@Override
				public void run() {
					// A fresh Head is created for every send, so the ret code checked after join
					// belongs to this request only.
					head = new Head();
					try {
						client = new NetHelper();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						client.Create("https://api.courier.example:8000/mobile/json/API/addressbook");
						params.add(new BasicNameValuePair("logName", Global.LOG_NAME));
						params.add(new BasicNameValuePair("mobile", mobile.getText().toString()));
						params.add(new BasicNameValuePair("name", name.getText().toString()));
						params.add(new BasicNameValuePair("nickname", nickname.getText().toString()));
						// With no sid the entry is inserted ("I"); with a sid it is updated ("U")
						// and the sid is sent as well.
						if (hsid == null) {
							params.add(new BasicNameValuePair("operate", "I"));
						} else {
							params.add(new BasicNameValuePair("operate", "U"));
						}
						if (hsid != null) {
							params.add(new BasicNameValuePair("sid", hsid));
						}
						params.add(new BasicNameValuePair("sex", hidGender));
						params.add(new BasicNameValuePair("prov", provinceVal));
						params.add(new BasicNameValuePair("city", cityVal));
						params.add(new BasicNameValuePair("county", countyVal));
						params.add(new BasicNameValuePair("provCode", provinceCode == 0 ? "" : provinceCode.toString()));
						params.add(new BasicNameValuePair("cityCode", cityCode == 0 ? "" : cityCode.toString()));
						params.add(new BasicNameValuePair("countyCode", countyCode == 0 ? "" : countyCode.toString()));
						params.add(new BasicNameValuePair("street", street.getText().toString()));
						params.add(new BasicNameValuePair("isDefault", hidIsDefault));
						params.add(new BasicNameValuePair("accessId", Global.M_ACCESSID));
						client.execute(params,head);
					} catch (Exception e) {
					}
				}
			};
			worker.start();
			// the result goes back to the list only once the save has ended
			try {
				worker.join();
			} catch (InterruptedException e) {
			}
			// A ret of "0" counts as success; any other value, including null after a failed
			// request, shows the failure toast.
			if ("0".equals(head.getRet())) {
				Toast.makeText(this, "通讯录信息操作成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "通讯录信息操作失败", Toast.LENGTH_LONG).show();
			}
		} 
		return sendResult;
	}
	
	/**
	 * 校验数据
	 * @return
	 */
	private boolean verifyData() {
		// Accepts a trimmed name of 1 to 50 characters; for example, "   " trims to empty and
		// fails. The last argument is the message passed along for a failed match.
		return RegexPattern.matchs(this, "^.{1,50}$", name.getText().toString().trim(), "姓名长度必须在1到50之间");
	}
	
	/**
	 * Fetches the cities of the given province from the server and installs a new adapter. It then
	 * selects the entry whose ID equals cityCode, or position 0 when cityCode is null or not
	 * found.
	 */
	private void setCityAdapter(AddressPojo address) throws Exception {
		
		ProvinceCityCounty province_city_county = new ProvinceCityCounty(this);
		
		cityList = province_city_county.getAddressList("https://api.courier.example:8000/mobile/json/API/city",address,false);
		
		this.cityadapter = new MySpinnerAdapter<AddressPojo>(
				SaveAddressActivity.this, R.layout.my_spinnerk, R.id.name_text,cityList);
		this.cityadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
		city.setAdapter(cityadapter);
		
		cityadapter.notifyDataSetChanged();
		Integer index = 0;
		if (cityCode != null) {
			for (int m = 0; m < cityList.size(); m++) {
				if (cityList.get(m).getID().intValue() == cityCode.intValue()) {
					index = m;
					break;
				}
			}
		}
		
		city.setSelection(index);
	}
	
	/**
	 * Fetches the counties of the given city, with the third argument true where the city and
	 * province loads pass false, then preselects countyCode the same way, falling back to position
	 * 0.
	 */
	private void setCountyAdapter(AddressPojo address) throws Exception {
		ProvinceCityCounty province_city_county = new ProvinceCityCounty(this);
		
		countyList = province_city_county.getAddressList("https://api.courier.example:8000/mobile/json/API/county", address,true);
		
		this.countyadapter = new MySpinnerAdapter<AddressPojo>(
				SaveAddressActivity.this, R.layout.my_spinnerk, R.id.name_text,countyList);
		
		this.countyadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
		county.setAdapter(countyadapter);
		countyadapter.notifyDataSetChanged();
		Integer index = 0;
		if (countyCode != null) {
			for (int n = 0; n < countyList.size(); n++) {
				if (countyList.get(n).getID().intValue() == countyCode.intValue()) {
					index = n;
					break;
				}
			}
		}
		county.setSelection(index);
	}
}
