/*
 * Loads the user's profile from a remote endpoint on a worker thread, fills the name, mobile and
 * street fields and a cascading province/city/county picker, then posts edits back. onCreate shows
 * a progress dialog and starts initData; its finally block always sends INIT_OVER to the Handler,
 * which closes the dialog and runs display on the main thread. display reads the first record of
 * mList, seeds the region codes and wires the spinner listeners, so that a province choice reloads
 * cities and a city choice reloads counties. sendData checks the name, submits on another thread,
 * and reports the outcome through runOnUiThread, updating Global.CUSTOMER on success.
 */
package com.cn.quaroro.ems;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.cn.quaroro.ems.model.Customer;
import com.cn.quaroro.ems.model.Head;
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

/**
 * 修改个人资料界面
 */
public class UserActivity extends BaseActivity {

	private ProgressDialog myDialog = null;
	private EditText mobile= null;
	private Spinner province;
	private Spinner city;
	private Spinner county;
	private EditText street= null;
	/**
	 * Phone value from the loaded record; it has no input field here but is sent back unchanged on
	 * submit and copied to the customer.
	 */
	private String hidPhone= null;
	private EditText name= null;
	/**
	 * Rows returned by the profile request; only element 0 is read, and it stays null when the
	 * request fails, which display treats as a load failure.
	 */
	private List<JSONObject> mList  = null;
	/**
	 * Display names of the chosen regions, sent as prov, city and county on submit; empty until a
	 * selection or a code match sets them.
	 */
	private String provinceVal="";
	private String cityVal="";
	private String countyVal="";
	
	/**
	 * Numeric region codes where 0 means none; the city and county codes also act as the preferred
	 * entry when those lists are rebuilt.
	 */
	private Integer provinceCode = 0;
	private Integer cityCode = 0;
	private Integer countyCode = 0;
	
	/**
	 * Option lists behind the three spinners; the city and county lists are replaced each time the
	 * parent selection changes.
	 */
	private List<AddressPojo> provinceList = null;
	private List<AddressPojo> cityList = null;
	private List<AddressPojo> countyList = null;
	NetHelper client = null;
	/**
	 * Response header that NetHelper.execute fills in; sendData reads its ret value to decide
	 * between the success and failure dialogs.
	 */
	Head head = new Head();

	private static final int INIT_OVER = 0;


	/**
	 * Created along with the activity, so it runs on the main thread and lets the loader thread
	 * hand control back to the UI.
	 */
	private Handler messageListener = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case INIT_OVER:
				// The dialog is cancelable, so the user may already have closed it before loading
				// ends.
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				display();
				break;

			default:
				break;
			}
		}

	};
	
	/**
	 * Shared by the title back button and the submit button.
	 */
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_button:
				finish();
				break;

			case R.id.btSubmit:
				sendData();
				break;
			}			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			// The custom title must be requested before setContentView, and setFeatureInt can only
			// be applied after it.
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.userinfo);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.top_bg2);
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(getString(R.string.gerenziliao));
			Button title_button = (Button) findViewById(R.id.title_button);
			title_button.setOnClickListener(onClickListener);

			mobile = (EditText) findViewById(R.id.mobile);
			province = (Spinner) findViewById(R.id.province);
			city = (Spinner) findViewById(R.id.city);
			county = (Spinner) findViewById(R.id.county);
			street = (EditText) findViewById(R.id.street);
			name = (EditText) findViewById(R.id.name);
			
			
			// Indeterminate and cancelable; cancelling only hides the dialog, and loading carries
			// on.
			myDialog = ProgressDialog.show(this, getString(R.string.app_name),
					getString(R.string.gerenziliao_tishi1), true, true);
			
			new Thread() {

				public void run() {
					try {				
						initData();
					} catch (Exception e) {
						Log.e("EMS", e.getMessage());
					} finally {
						// Sent from finally so display always runs, even when initData throws: the
						// dialog is closed and a null mList leads to the failure toast.
						messageListener.sendEmptyMessage(INIT_OVER);
					}
				}
			}.start();
			Button btSubmit = (Button) findViewById(R.id.btSubmit);
			btSubmit.setOnClickListener(onClickListener);
			editEditText(name);
			editEditText(mobile);
			editEditText(street);
		}catch(Exception e){
			
			Log.e("EMS", e.getMessage());
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Requests the profile with the stored login name, mobile and access id; mList is assigned
	 * only after execute returns, so any exception leaves it null.
	 */
	private void initData(){
		try {
			client = new NetHelper();
			client.Create("https://shipping.ems.com.cn:8000/ems-mobile/json/API/userinfonew");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("logName", Global.LOG_NAME));
			params.add(new BasicNameValuePair("mobile", Global.M_MOBILE));
			params.add(new BasicNameValuePair("accessId", Global.M_ACCESSID));
			List<JSONObject> rList = client.execute(params, head);	
			mList = rList;
		} catch (Exception e) {
			Log.e("EMS", e.getMessage());
		}
	}
	
	private void display(){
		try{
			// No data means loading failed, so the screen closes after the toast.
			if(mList==null){
				Toast.makeText(this,getString(R.string.gerenziliao_tishi2), Toast.LENGTH_LONG).show();
				finish();
			}else{
				
				mobile.setText(mList.get(0).getString("mobile"));
				name.setText(mList.get(0).getString("name"));
				hidPhone = mList.get(0).getString("phone");
				
				ProvinceCityCounty pcc = new ProvinceCityCounty(this);
				provinceList = pcc.getAddressList(null, null, false);
				
				MySpinnerAdapter<AddressPojo> provinceadapter = new MySpinnerAdapter<AddressPojo>(this,
						R.layout.my_spinnerk, R.id.name_text, provinceList);
				provinceadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
				province.setAdapter(provinceadapter);
				provinceadapter.notifyDataSetChanged();
				
				// Position to select in the province spinner; it stays 0 when the code is blank or
				// matches no entry, so the first province is shown.
				Integer index = 0;
				// A blank or whitespace provCode takes the else branch and defaults to the first
				// province; a non-numeric one falls back to code 0 instead.
				if(mList.get(0).getString("provCode").trim().length()!=0){
					try {
						provinceCode = mList.get(0).getInt("provCode");
					} catch (Exception e) {
						provinceCode = 0;
					}
		
					for(int i = 0; i < provinceList.size();i++){
						if(provinceList.get(i).getID().intValue()==provinceCode.intValue()){
							provinceVal = provinceList.get(i).getValue();
							index = i;
							break;
						}
					}
				}else{
					provinceVal = provinceList.get(0).getValue();
					provinceCode = provinceList.get(0).getID();
				}		
				
				// City and county codes are only stored here; setCityAdapter and setCountyAdapter
				// later search their freshly loaded lists for them.
				if(mList.get(0).getString("cityCode").trim().length()!=0){
					try {
						cityCode = mList.get(0).getInt("cityCode");
					} catch (Exception e) {
						cityCode = 0;
					}
				}
				if(mList.get(0).getString("countyCode").trim().length()!=0){
					try {
						countyCode = mList.get(0).getInt("countyCode");
					} catch (Exception e) {
						countyCode = 0;
					}
				}
				
				// The listener is attached after this call; the spinner reports its selection on a
				// later layout pass, and that callback starts the first city load.
				province.setSelection(index);

				street.setText(mList.get(0).getString("street"));

				// Start of the cascade: a province selection rebuilds the city spinner, whose own
				// selection then rebuilds the county spinner.
				province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						AddressPojo pojo = (AddressPojo)province.getSelectedItem();
						provinceVal = pojo.getValue();
						provinceCode = pojo.getID();
						try {
							setCityAdapter(pojo);
						} catch (Exception e) {
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
				city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
						AddressPojo pojo = (AddressPojo)city.getSelectedItem();
						cityVal = pojo.getValue();
						cityCode = pojo.getID();
						try {
							setCountyAdapter(pojo);
						} catch (Exception e) {
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				
				// Leaf of the cascade; it only records the chosen county name and code.
				county.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						AddressPojo pojo = (AddressPojo)county.getSelectedItem();
						countyVal = pojo.getValue();
						countyCode = pojo.getID();
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}
		}catch (Exception e){
		}
		
	}
	
	/**
	 * Returns the validation result, so true only means the request was started; the server's
	 * answer arrives later as a dialog.
	 */
	private boolean sendData() {

		boolean returnVal = verifyData();
		if (returnVal) {

			new Thread() {

				public void run() {
					// A fresh Head so that a ret value from an earlier submit is never reused.
					head = new Head();
					try {
						client = new NetHelper();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						client.Create("https://shipping.ems.com.cn:8000/ems-mobile/json/API/userinfomodify");
						params.add(new BasicNameValuePair("logName", Global.LOG_NAME));
						params.add(new BasicNameValuePair("mobile", mobile.getText().toString()));
						params.add(new BasicNameValuePair("accessId", Global.M_ACCESSID));
						params.add(new BasicNameValuePair("name", name.getText().toString()));
						params.add(new BasicNameValuePair("sex", ""));
						params.add(new BasicNameValuePair("email", ""));
						params.add(new BasicNameValuePair("phone",hidPhone));
						params.add(new BasicNameValuePair("prov", provinceVal));
						params.add(new BasicNameValuePair("city", cityVal));
						params.add(new BasicNameValuePair("county", countyVal));
						
						// A code of 0 is sent as an empty string; for example, a county never
						// chosen gives countyCode "".
						params.add(new BasicNameValuePair("provCode", provinceCode==0?"":provinceCode.toString()));
						params.add(new BasicNameValuePair("cityCode", cityCode==0?"":cityCode.toString()));
						params.add(new BasicNameValuePair("countyCode", countyCode==0?"":countyCode.toString()));
						params.add(new BasicNameValuePair("street",street.getText().toString()));

						client.execute(params, head);
						
					} catch (Exception e) {
						Log.e("EMS", String.valueOf(e.getMessage()));
					} finally {
						// Runs whether or not the request threw; "0".equals stays false when ret
						// was never set, so a failed request shows the failure dialog.
						runOnUiThread(new Runnable() {
							public void run() {
								if("0".equals(head.getRet())){
									// The customer cache may not exist yet; it is created so the
									// saved values can be stored. Codes are stored with toString,
									// so 0 is kept as "0" here, unlike in the request.
									if(Global.CUSTOMER==null){
										Global.CUSTOMER = new Customer();
									}
									Global.CUSTOMER.setName(name.getText().toString());
									Global.CUSTOMER.setPhone(hidPhone);
									Global.CUSTOMER.setMobile(mobile.getText().toString());
									Global.CUSTOMER.setProvince(provinceVal);
									Global.CUSTOMER.setCity(cityVal);
									Global.CUSTOMER.setCounty(countyVal);
									Global.CUSTOMER.setStreet(street.getText().toString());
									Global.CUSTOMER.setProvinceCode(provinceCode.toString());
									Global.CUSTOMER.setCityCode(cityCode.toString());
									Global.CUSTOMER.setCountyCode(countyCode.toString());
									Global.CUSTOMER.setName(name.getText().toString());
									// Later profile loads send this mobile, because initData reads
									// Global.M_MOBILE.
									Global.M_MOBILE = mobile.getText().toString();
									new AlertDialog.Builder(UserActivity.this).setTitle("\u4e2a\u4eba\u8d44\u7cae").setMessage(getString(R.string.gerenziliao_tishi3)).
									setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
								}else{
									new AlertDialog.Builder(UserActivity.this).setTitle("\u4e2a\u4eba\u8d44\u7cae").setMessage(getString(R.string.gerenziliao_tishi4)).
									setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
								}
							}
						});
					}
				}
			}.start();
		}
		return returnVal;
	}
	
	/**
	 * The trimmed name must be 1 to 50 characters, so "   " fails; the message resource is passed
	 * to the matcher for that case.
	 */
	private boolean verifyData(){
	
		boolean flag=RegexPattern.matchs(this, "^.{1,50}$", name.getText().toString().trim(), getString(R.string.gerenziliao_tishi5));
		return flag;
	}
	
	/**
	 * Loads the cities for the chosen province, installs a new adapter and selects the entry whose
	 * ID equals cityCode, else the first one. Selecting fires the city listener, which overwrites
	 * cityVal and cityCode and loads counties.
	 */
	private void setCityAdapter(AddressPojo address) throws Exception {
		
		ProvinceCityCounty pcc = new ProvinceCityCounty(this);
		cityList = pcc.getAddressList("https://shipping.ems.com.cn:8000/ems-mobile/json/API/city", address,false);

		MySpinnerAdapter<AddressPojo> cityadapter = new MySpinnerAdapter<AddressPojo>(this,
				R.layout.my_spinnerk, R.id.name_text, cityList);
		cityadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
		city.setAdapter(cityadapter);
		cityadapter.notifyDataSetChanged();
		int index = 0;
		for (int m = 0; m < cityList.size(); m++) {
			if (cityList.get(m).getID().intValue()==cityCode.intValue()) {
				cityVal = cityList.get(m).getValue();
				index = m;
				break;
			}
		}
		city.setSelection(index);
	}
	
	/**
	 * Same steps for counties: it selects the entry matching countyCode, falling back to the first
	 * one, and the county listener then records that entry's name and code.
	 */
	private void setCountyAdapter(AddressPojo address) throws Exception {
		ProvinceCityCounty pcc = new ProvinceCityCounty(this);
		countyList = pcc.getAddressList("https://shipping.ems.com.cn:8000/ems-mobile/json/API/county",address,true);
		
		MySpinnerAdapter<AddressPojo> countyadapter = new MySpinnerAdapter<AddressPojo>(this,
				R.layout.my_spinnerk, R.id.name_text, countyList);
		countyadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
		county.setAdapter(countyadapter);
		countyadapter.notifyDataSetChanged();
		int index = 0;
		for (int n = 0; n < countyList.size(); n++) {
			if (countyList.get(n).getID().intValue()==countyCode.intValue()) {
				countyVal = countyList.get(n).getValue();
				index = n;
				break;
			}
		}
		county.setSelection(index);
	}
}
