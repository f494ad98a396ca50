/*
 * Lets the user pick a product type and sender and receiver provinces and cities from lists the
 * server supplies, then asks the server for the delivery time between the two cities and shows it.
 * Network calls run off the main thread. Plain threads report back through the messageListener
 * handler with INIT_OVER or QUERY_OVER, and the city loads use AsyncTasks whose onPostExecute
 * fills the spinners. The steps come in a fixed order: choosing a product loads provinces, binding
 * the province spinners selects their first entries and loads cities, and the query button sends a
 * request only when all four place spinners hold a selection. The model objects and code fields
 * are shared between these steps, and one progress dialog field is reused by all of them.
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.model.AddressPojo;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.MySpinnerAdapter;
import com.cn.quaroro.ems.tools.NetHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TimeQueryActivity extends BaseActivity {

	/**
	 * Message codes read by messageListener. INIT_OVER, declared below, is also 0, the same value
	 * as CLOSE_DIA, so the handler treats a CLOSE_DIA message as the end of province loading.
	 */
	public static final int QUERY_OVER = 1;
	public static final int CLOSE_DIA = 0;
	private Spinner senderProv = null;
	private Spinner product_type = null;
	private Spinner senderCity = null;
	private Spinner receiverProv = null;
	private Spinner receiverCity = null;
	private Button timeQueryButton = null;
	private TextView timeQueryResult = null;
	private static final int INIT_OVER = 0;
	
	/**
	 * productList holds the labels shown in the product spinner and productList2 holds the product
	 * type codes sent to the server. The two lists are parallel, so index i of one must match
	 * index i of the other.
	 */
	List<String> productList = new ArrayList<String>();
	List<String> productList2 = new ArrayList<String>();

	private EditText chargeWeight;
	private EditText feeresult;
	/**
	 * Code of the current product choice, "2" or "1". It is sent with the city and time requests
	 * and decides how the time result is read.
	 */
	private String product_type_str;
	/**
	 * The spinner listeners write these codes on each selection; the requests read the spinners'
	 * selected items directly.
	 */
	private String senderProvCode = "";
	private String senderCitycode = "";
	private String receiverProvCode = "";
	private String receiverCityCode = "";
	/**
	 * The "model" objects from the last fee and time replies. timemodel is written by the query
	 * thread and read by the handler after QUERY_OVER.
	 */
	private JSONObject feemodel;
	private JSONObject timemodel;
	/**
	 * The province lists are refilled in place by initData. The city lists are replaced by new
	 * list objects on each city load instead of being cleared.
	 */
	private List<AddressPojo> provinceList = new ArrayList<AddressPojo>();
	private List<AddressPojo> cityList = new ArrayList<AddressPojo>();
	private List<AddressPojo> receiverProvinceList = new ArrayList<AddressPojo>();
	private List<AddressPojo> receiverCityList = new ArrayList<AddressPojo>();
	/**
	 * Shared by product setup, province loading, both city loads and the time query. Each step
	 * dismisses whatever dialog the field holds at that moment.
	 */
	private ProgressDialog myDialog = null;

	// 消息处理者
	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			// 关闭对话框
			switch (msg.what) {
				case INIT_OVER:
					//关闭
					if(myDialog!=null && myDialog.isShowing())
						myDialog.dismiss();
						// loaddata runs on every INIT_OVER, whether or not a dialog was showing,
						// and binds whatever the province lists hold now.
						loaddata();
					break;
				case QUERY_OVER:
					if(myDialog!=null && myDialog.isShowing())
						myDialog.dismiss();
	
					try{
						// If this timeQuery() stored no model, timemodel is null and this throws;
						// the catch below then clears the result text. An empty model "{}" means
						// the two regions do not offer this service.
						if (timemodel.toString().trim().equals("{}")) {
							timeQueryResult.setText("该区域间不开办经济快递业务");
							timeQueryResult.setVisibility(1);
							
						} else if ("2".equals(product_type_str)) {
							JSONObject map = (JSONObject) timemodel
							.get("allLegTimeLimitResult");
							int max = map.getInt("maxWholeTimeLimitExp");

							int min = map.getInt("minWholeTimeLimitExp");
							
							timeQueryResult.setText(max + getString(R.string.xiaoshi));
						} else {//只要是查询到数据都显示
							JSONObject map = (JSONObject) timemodel.get("map");
							int max = map.getInt("limit");
							timeQueryResult
									.setText(max + getString(R.string.xiaoshi));
						}
					}catch(Exception e){
						timeQueryResult.setText("");
					}
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//携带自定义的titalbar 头文件
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// 加载主界面布局文件
		setContentView(R.layout.timequery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.top_bg2);
		
		TextView tvTitle =(TextView)findViewById(R.id.tvTitle);

		tvTitle.setText(getString(R.string.main_my));

		Button title_button= (Button)findViewById(R.id.title_button);
		title_button.setOnClickListener(clickListener);
		
		
		product_type = (Spinner) findViewById(R.id.product_type);
		senderProv = (Spinner) findViewById(R.id.senderProvince);
		senderCity = (Spinner) findViewById(R.id.senderCity);
		receiverProv = (Spinner) findViewById(R.id.receiverProvince);
		receiverCity = (Spinner) findViewById(R.id.receiverCity);
		timeQueryResult = (TextView) findViewById(R.id.timeQueryResult);
		timeQueryButton = (Button) findViewById(R.id.timeQueryButton);
		chargeWeight = (EditText) findViewById(R.id.chargeWeight);
		feeresult = (EditText) findViewById(R.id.feeresult);

		// Shows the loading dialog and fills the product spinner. Its selection listener starts
		// province loading, so province data arrives only after a product is selected.
		initproduct();
		
		timeQueryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The request runs on a new thread. QUERY_OVER is sent in finally, so the handler
				// always closes the dialog and renders whatever timemodel then holds.
				if (queryCheck()) {
					//初始化弹出层
					myDialog = ProgressDialog.show(TimeQueryActivity.this, getString(R.string.app_name), getString(R.string.gerenziliao_tishi1), true,
							true);
					new Thread(){
						  public void run() {
							  try {
								  timeQuery();
							  } catch (Exception e) {
								  Log.e("EMS", e.getMessage());
							  } finally {
								    messageListener.sendEmptyMessage(QUERY_OVER);
							  }
						  }
					  }.start();
				}
			}
		});
		
		editEditText(chargeWeight);

	}

	/**
	 * 初始化省市区
	 */
	private void init() {
		// Province loading runs off the main thread, and INIT_OVER is sent whether the request
		// succeeded or threw.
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
	}

	/**
	 * For each empty place spinner, appends that spinner's prompt string to one toast message and
	 * returns false if any spinner is empty. For example, a missing sender province and receiver
	 * city give gongjutishi2, a newline, then gongjutishi5.
	 */
	private boolean queryCheck() {
		String result = "";
		boolean passed = true;
		if (senderProv.getSelectedItem() == null) {
			result = getString(R.string.gongjutishi2);
			passed = false;
		}
		if (senderCity.getSelectedItem() == null) {
			// The separator is added only after existing text that doesn't already end in a
			// newline, so the message neither starts with a newline nor doubles one.
			if (result.trim().length() != 0 && !result.endsWith("\n")) {
				result = result + "\n";
			}
			result = result + getString(R.string.gongjutishi3);
			passed = false;
		}
		if (receiverProv.getSelectedItem() == null) {
			if (result.trim().length() != 0 && !result.endsWith("\n")) {
				result = result + "\n";
			}
			result = result + getString(R.string.gongjutishi4);
			passed = false;
		}
		if (receiverCity.getSelectedItem() == null) {
			if (result.trim().length() != 0 && !result.endsWith("\n")) {
				result = result + "\n";
			}
			result = result + getString(R.string.gongjutishi5);
			passed = false;
		}

		if (!passed) {
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}
		return passed;
	}

	private void initproduct() {
		// This dialog stays up until the handler ends province loading or a city load replaces or
		// dismisses it.
		myDialog = ProgressDialog.show(TimeQueryActivity.this, getString(R.string.app_name), getString(R.string.gerenziliao_tishi1), true,
		true);
		
		// Position 0 is product2 with code "2", and position 1 is product1 with code "1". The
		// adapter shows the labels, and the listener maps the position to its code.
		productList.add(getString(R.string.product2));
		productList.add(getString(R.string.product1));
		
		productList2.add("2");
		productList2.add("1");
	
		MySpinnerAdapter<String> dataAdapter = new MySpinnerAdapter<String>(this, R.layout.my_spinnerk,R.id.name_text,productList);
		dataAdapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
		product_type.setAdapter(dataAdapter);
		
		product_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView,View view, int position, long arg3) {
				// Each selection, including the first automatic one after the adapter is set,
				// stores the code and reloads the provinces.
				product_type_str = productList2.get(position);
				//初始化数据
				init();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	
	chargeWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				
				// Stripping any KG before appending keeps the suffix single: "5" and "5KG" both
				// become "5KG". When the field gains focus, the suffix is removed so the user
				// edits the bare number.
				chargeWeight.setText(chargeWeight.getText().toString().replace("KG","")+"KG");

			} else {
				// 选中的时候将KG去掉
				chargeWeight.setText(chargeWeight.getText().toString().replace("KG", ""));

			}
		}
	});

	}

	// 查询资费
	private void feequery() {

		// Sends the two province IDs, the weight without its KG suffix and the product type to the
		// fee endpoint, and keeps the reply's model in feemodel. Any exception is swallowed and
		// leaves feemodel as it was.
		NetHelper client = new NetHelper();

		client.Create("https://shipping.ems.com.cn:8000/ems-mobile/json/API/costquery2");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		//寄往地区名
		AddressPojo sender = (AddressPojo) senderProv.getSelectedItem();
		//送达地区名
		AddressPojo receiver = (AddressPojo) receiverProv.getSelectedItem();
		//发件地区
		params.add(new BasicNameValuePair("addressfrom", sender.getIDStr()));
		//目的地区
		params.add(new BasicNameValuePair("addressto", receiver.getIDStr()));
		//物品重量
		params.add(new BasicNameValuePair("weight", chargeWeight.getText().toString().replace("KG", "")));
		//产品类型
		params.add(new BasicNameValuePair("productType", product_type_str));

		try {
			JSONObject json = client.execute(params);
			if (json != null) {
				feemodel = json.getJSONObject("model");
			}
		} catch (Exception e) {
		}

	}

	private void timeQuery() {
		timemodel = null;
		// Runs on the query thread. It sends both city codes and both province codes taken from
		// the current spinner selections, plus the product type, and any exception during the
		// request is swallowed.
		NetHelper client = new NetHelper();

		client.Create("https://shipping.ems.com.cn:8000/ems-mobile/json/API/timequery2");

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			//发件城市代码
			AddressPojo sender = (AddressPojo) senderCity.getSelectedItem();
			AddressPojo receiver = (AddressPojo) receiverCity.getSelectedItem();
			//发件城市代码
			params.add(new BasicNameValuePair("sendCityCode", sender.getIDStr()));
			//送达城市代码
			params.add(new BasicNameValuePair("rcvCityCode", receiver.getIDStr()));
			
			AddressPojo sender1 = (AddressPojo) senderProv.getSelectedItem();
			AddressPojo receiver1 = (AddressPojo) receiverProv.getSelectedItem();
			
			//发件省份代码
			params.add(new BasicNameValuePair("sendPro", sender1.getIDStr()));
			//送达省份代码
			params.add(new BasicNameValuePair("rcvPro", receiver1.getIDStr()));
			//产品类型
			params.add(new BasicNameValuePair("productType", product_type_str));
			JSONObject json = client.execute(params);
			if (json != null) {
				// timemodel was cleared above, so a failed query leaves it null and shows no time.
				timemodel = json.getJSONObject("model");
			}
		} catch (Exception e) {
		}

	}

	/**
	 * synchronized so that two quick product changes, each starting its own thread, fill the lists
	 * one after the other instead of interleaving clear and add.
	 */
	private synchronized void initData() {

		NetHelper client = new NetHelper();

		client.Create("https://shipping.ems.com.cn:8000/ems-mobile/json/API/timequeryprov");

		try {
			
			// This endpoint takes no parameters; the provinces come from rcvProvinceMap inside
			// model.
			JSONObject json = client.execute(null);
			
			if (json != null) {
				JSONObject obj = json.getJSONObject("model");
				JSONArray list = (JSONArray) obj.get("rcvProvinceMap");
				AddressPojo pojo = null;
				// The lists are cleared only when the reply has entries, so an empty array keeps
				// the previous provinces. A missing key throws and is caught, which also leaves
				// them unchanged.
				if (list != null && list.length() > 0) {
					provinceList.clear();
					receiverProvinceList.clear();
					for (int i = 0; i < list.length(); i++) {
						pojo = new AddressPojo();
						JSONObject temp = (JSONObject) list.get(i);
						pojo.setIDStr(temp.get("code").toString());
						pojo.setValue(temp.get("value").toString());
						provinceList.add(pojo);
						// The same AddressPojo object goes into both lists, so the sender and
						// receiver spinners offer identical provinces.
						receiverProvinceList.add(pojo);
					}
				} else {
					return;
				}
			}

		} catch (Exception e) {
		}

	}

	private void loaddata() {
		try {
			// Runs on the main thread from the handler. Each province spinner gets its own adapter
			// and has its first entry selected, and the listeners set below record the code and
			// load that province's cities.
			MySpinnerAdapter<AddressPojo> senderProvAdapter = new MySpinnerAdapter<AddressPojo>(this, R.layout.my_spinnerk,R.id.name_text,provinceList);
			senderProvAdapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);

			MySpinnerAdapter<AddressPojo> receiverProvAdapter = new MySpinnerAdapter<AddressPojo>(this, R.layout.my_spinnerk,R.id.name_text,receiverProvinceList);
			receiverProvAdapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);

			senderProv.setAdapter(senderProvAdapter);
			senderProvAdapter.notifyDataSetChanged();
			senderProv.setSelection(0);

			receiverProv.setAdapter(receiverProvAdapter);
			receiverProvAdapter.notifyDataSetChanged();
			receiverProv.setSelection(0);

			senderProv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> adapterView,
						View view, int arg2, long arg3) {
					AddressPojo curProvinc = (AddressPojo) senderProv
							.getSelectedItem();
					senderProvCode = curProvinc.getIDStr();
					initSenderCity(curProvinc.getIDStr());
				}

				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});

			receiverProv
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						public void onItemSelected(AdapterView<?> adapterView,
								View view, int arg2, long arg3) {

							AddressPojo curProvinc = (AddressPojo) receiverProv
									.getSelectedItem();
							receiverProvCode = curProvinc.getIDStr();
							initReceiverCity(curProvinc.getIDStr());

						}

						public void onNothingSelected(AdapterView<?> adapterView) {

						}
					});

		} catch (Exception e1) {
			Toast.makeText(this, "获取数据失败", Toast.LENGTH_LONG).show();
		}

	}

	private void initSenderCity(final String selectedProvince) {
		// Fetches the cities of one sender province with flag sendProvinceCode and the product
		// type in the background, then rebuilds the sender city spinner on the main thread.
		new AsyncTask<Object, Void, JSONObject>() {

			protected JSONObject doInBackground(Object... arg0) {
				JSONObject object = null;
				try {
					NetHelper client = new NetHelper();

					client
							.Create("https://shipping.ems.com.cn:8000/ems-mobile/json/API/timequerycity2");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("flag", "sendProvinceCode"));
					params.add(new BasicNameValuePair("code",selectedProvince));
					params.add(new BasicNameValuePair("productType",product_type_str));
					object = client.execute(params);

				} catch (Exception e) {
				}
				return object;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// The dialog is closed first, whether the fetch succeeded or failed.
				if(myDialog!=null && myDialog.isShowing())
					myDialog.dismiss();
				if (result != null) {
					try {
						// An area array that is present but empty yields an empty spinner, which
						// makes queryCheck fail for the sender city.
						cityList = new ArrayList<AddressPojo>();
						JSONObject obj = result.getJSONObject("model");
						JSONArray list = (JSONArray) obj.get("area");

						AddressPojo pojo = new AddressPojo();
						if (list != null && list.length() > 0) {
							for (int i = 0; i < list.length(); i++) {
								pojo = new AddressPojo();
								JSONObject temp = (JSONObject) list.get(i);
								pojo.setIDStr(temp.get("code").toString());
								pojo.setValue(temp.get("value").toString());
								cityList.add(pojo);
							}
						}

						MySpinnerAdapter<AddressPojo> senderCityAdapter = new MySpinnerAdapter<AddressPojo>(TimeQueryActivity.this, R.layout.my_spinnerk,R.id.name_text,cityList);
						senderCityAdapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
										
						senderCity.setAdapter(senderCityAdapter);
						senderCityAdapter.notifyDataSetChanged();
						// Selecting the first city lets queryCheck pass for this side as soon as
						// the list has entries.
						senderCity.setSelection(0);
						senderCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									public void onItemSelected(
											AdapterView<?> adapterView,
											View view, int arg2, long arg3) {
										AddressPojo curCity=(AddressPojo)senderCity.getSelectedItem();
										senderCitycode=curCity.getIDStr();
									}
									public void onNothingSelected(
											AdapterView<?> arg0) {
									}
								});

					} catch (Exception e) {
						Toast.makeText(TimeQueryActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
					}
				} else {
					// no cities of the previous province are left to be sent with this one
					senderCity.setAdapter(null);
					Toast.makeText(TimeQueryActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}

			protected void onPreExecute() {
						// Replaces any dialog still showing. When the sender and receiver loads
						// start together, only the later dialog stays up, and whichever task
						// finishes first dismisses it.
						if(myDialog!=null && myDialog.isShowing())
							myDialog.dismiss();
						myDialog = new ProgressDialog(
								TimeQueryActivity.this, 0);
						myDialog = ProgressDialog.show(
								TimeQueryActivity.this, getString(
										R.string.app_name),
								getString(R.string.gerenziliao_tishi1),
								true, true);
				super.onPreExecute();
			};
		}.execute();

	}

	private void initReceiverCity(final String selectedProvince) {
		// Works like initSenderCity but for the receiver side: it uses flag rcvProvinceCode and
		// fills receiverCityList and the receiver city spinner.
		new AsyncTask<Object, Void, JSONObject>() {

			protected JSONObject doInBackground(Object... arg0) {
				JSONObject object = null;
				try {
					NetHelper client = new NetHelper();

					client
							.Create("https://shipping.ems.com.cn:8000/ems-mobile/json/API/timequerycity2");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("flag", "rcvProvinceCode"));
					params.add(new BasicNameValuePair("code",selectedProvince));
					params.add(new BasicNameValuePair("productType",product_type_str));
					object = client.execute(params);

				} catch (Exception e) {
				}
				return object;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				if(myDialog!=null && myDialog.isShowing())
					myDialog.dismiss();
			
				if (result != null) {

					try {
						// A new list each time, so the previous adapter keeps its own data until
						// the new adapter replaces it.
						receiverCityList = new ArrayList<AddressPojo>();
						JSONObject obj = result.getJSONObject("model");
						JSONArray list = (JSONArray) obj.get("area");

						AddressPojo pojo = new AddressPojo();
						if (list != null && list.length() > 0) {
							for (int i = 0; i < list.length(); i++) {
								pojo = new AddressPojo();
								JSONObject temp = (JSONObject) list.get(i);
								pojo.setIDStr(temp.get("code").toString());
								pojo.setValue(temp.get("value").toString());
								receiverCityList.add(pojo);
							}
						}

						MySpinnerAdapter<AddressPojo> receiverCityAdapter = new MySpinnerAdapter<AddressPojo>(TimeQueryActivity.this, R.layout.my_spinnerk,R.id.name_text,receiverCityList);
						receiverCityAdapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
										
						receiverCity.setAdapter(receiverCityAdapter);
						receiverCityAdapter.notifyDataSetChanged();
						
						receiverCity.setSelection(0);
						
						receiverCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									public void onItemSelected(
											AdapterView<?> adapterView,
											View view, int arg2, long arg3) {
										AddressPojo curCity=(AddressPojo)receiverCity.getSelectedItem();
										// Only the code is stored; timeQuery reads the spinner
										// selection itself.
										receiverCityCode=curCity.getIDStr();
									}
									public void onNothingSelected(
											AdapterView<?> adapterView) {
									}
								});

					} catch (Exception e) {
						Toast.makeText(TimeQueryActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
					}
				} else {
					// no cities of the previous province are left to be sent with this one
					receiverCity.setAdapter(null);
					Toast.makeText(TimeQueryActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}

			protected void onPreExecute() {
						if(myDialog!=null && myDialog.isShowing())
							myDialog.dismiss();
						myDialog = new ProgressDialog(
								TimeQueryActivity.this, 0);
						myDialog = ProgressDialog.show(
								TimeQueryActivity.this, getString(
										R.string.app_name),
								getString(R.string.gerenziliao_tishi1),
								true, true);
				super.onPreExecute();
			};
		}.execute();

	}
	//监听事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
	
	// Only the title button is handled, and it finishes the activity.
	public void onClick(View v) {
	    Intent intent = new Intent();
	    switch (v.getId()) {
	    case R.id.title_button:
			finish();
			break;
		}
	  }
	};

}
