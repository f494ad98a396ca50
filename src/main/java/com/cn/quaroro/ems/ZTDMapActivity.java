/*
 * Shows pickup points on a Baidu map and lets the user pick one to call or to route to. The
 * launching intent supplies the starting list, the user's position and province, city and county
 * names. onCreate finds the views, reFresh fills three linked region spinners, inits centres the
 * map and adds one marker per point, and addListers wires the buttons. A marker click stores the
 * chosen point in ztb, which the phone and route buttons need. check sends the chosen region and
 * typed address to TakeZTD, which replaces list and redraws the markers through clearOverlay and
 * inits.
 */
package com.cn.quaroro.ems;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.cn.quaroro.ems.model.AddressPojo;
import com.cn.quaroro.ems.model.ZTDItemBean;
import com.cn.quaroro.ems.model.ZTDResultBean;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.MySpinnerAdapter;
import com.cn.quaroro.ems.tools.NetHelper;
import com.cn.quaroro.ems.tools.ProvinceCityCounty;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTDMapActivity extends BaseActivity {

	private Button title_button = null;
	private TextView tvTitle = null;

	private MapView mMapView = null;
	private BaiduMap mBaidumap = null;

	private TextView txt_ztd_address = null, txt_ztd_name = null;
	private Button ztd_tothere = null, ztd_phone = null;

	/**
	 * Points currently on the map; each marker's title is an index into this list, so the list is
	 * only replaced just before the markers are cleared and redrawn.
	 */
	private List<ZTDItemBean> list = new LinkedList<ZTDItemBean>();

	/**
	 * Point picked by the last marker click; the phone and route buttons refuse to act while its
	 * address is null or empty.
	 */
	private ZTDItemBean ztb = new ZTDItemBean();

	private Marker marker;

	BitmapDescriptor bdA;

	private TextView txt_ztd_phone = null;

	private MySpinnerAdapter<AddressPojo> provinceadapter = null;

	private MySpinnerAdapter<AddressPojo> cityadapter = null;

	private MySpinnerAdapter<AddressPojo> countyadapter = null;

	private Spinner ztdprovince, ztdcity, ztdcounty;

	private List<AddressPojo> provinceList = null;
	private List<AddressPojo> cityList = null;
	private List<AddressPojo> countyList = null;

	private EditText ztd_address = null;

	/**
	 * Display strings of the current spinner selections, sent by check as the region names of the
	 * query.
	 */
	private String provstr = "", citystr = "", counstr = "";

	/**
	 * User's position from the intent; the map centre when list is empty, and passed on to route
	 * planning.
	 */
	private Double lati, lonn;

	/**
	 * Region names from the intent, matched against spinner entries so the spinners start on the
	 * user's region.
	 */
	private String prov = "", city = "", county = "";

	private Dialog d = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and the Baidu SDK must be
		// initialized before a layout containing a MapView is inflated.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_mapforztd);

		// These extras are read directly; a missing bundle or a value of another type throws here.
		list = (List<ZTDItemBean>) getIntent().getExtras().get("ztdlist");

		lati = (Double) getIntent().getExtras().get("mylat");
		lonn = (Double) getIntent().getExtras().get("mylon");

		prov = (String) getIntent().getExtras().get("prov");
		city = (String) getIntent().getExtras().get("city");
		county = (String) getIntent().getExtras().get("county");

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_bg2);
		title_button = (Button) findViewById(R.id.title_button);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.onekeymap));
		mMapView = (MapView) findViewById(R.id.mapforztd);
		txt_ztd_address = (TextView) findViewById(R.id.txt_ztd_address);
		txt_ztd_name = (TextView) findViewById(R.id.txt_ztd_name);
		txt_ztd_phone = (TextView) findViewById(R.id.txt_ztd_phone);
		ztd_phone = (Button) findViewById(R.id.ztd_phone);
		ztd_tothere = (Button) findViewById(R.id.ztd_tothere);

		ztdprovince = (Spinner) findViewById(R.id.ztdprovince);
		ztdcity = (Spinner) findViewById(R.id.ztdcity);
		ztdcounty = (Spinner) findViewById(R.id.ztdcounty);
		ztd_address = (EditText) findViewById(R.id.ztd_address);

		mBaidumap = mMapView.getMap();
		mMapView.setEnabled(true);

		// reFresh needs the spinners found above and inits needs mBaidumap, so both run only after
		// the view lookups.
		reFresh();

		inits();

		addListers();

		txt_ztd_name.setText("名称：");
		txt_ztd_address.setText("地址：");
		txt_ztd_phone.setText("电话：");

	}

	private void inits() {

		// Centres at zoom 14 on the first point if there is one; for example, with three points
		// the map opens on item 0, otherwise on the user's position.
		if (list.size() != 0) {
			LatLng cenpt = new LatLng(Double.parseDouble(list.get(0).getLat()),
					Double.parseDouble(list.get(0).getLon()));
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(14).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaidumap.setMapStatus(mMapStatusUpdate);
		} else {
			LatLng cenpt = new LatLng(lati, lonn);
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(14).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaidumap.setMapStatus(mMapStatusUpdate);
		}

		for (int i = 0; i < list.size(); i++) {

			// Icon depends on the point's type: "1" and "2" get their own drawables, and any other
			// value gets the third.
			if (list.get(i).getType().equals("1"))
				bdA = BitmapDescriptorFactory.fromResource(R.drawable.sqd_zt);
			else if (list.get(i).getType().equals("2"))
				bdA = BitmapDescriptorFactory.fromResource(R.drawable.ems_zt);
			else
				bdA = BitmapDescriptorFactory.fromResource(R.drawable.youzheng_zt);

			// Coordinates are held as strings and parsed here; a non-numeric value throws
			// NumberFormatException.
			LatLng llA = new LatLng(Double.parseDouble(list.get(i).getLat()), Double.parseDouble(list.get(i).getLon()));
			// the marker title holds the item's index in list
			OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA).title(i + "").draggable(false);

			// The field keeps only the last marker added.
			marker = (Marker) (mBaidumap.addOverlay(ooA));

		}

		mBaidumap.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {

				// Turns the title back into an index: the third marker added has title "2", so
				// list.get(2) is shown. Returning true marks the click as handled.
				ztb = list.get(Integer.parseInt(arg0.getTitle()));

				txt_ztd_name.setText("名称：" + ztb.getAuthname());
				txt_ztd_address.setText("地址：" + ztb.getAddress().toString().trim());
				txt_ztd_phone.setText("电话：" + ztb.getContactmobile());

				return true;
			}
		});

		new OverlayManager(mBaidumap) {

			@Override
			public List<OverlayOptions> getOverlayOptions() {
				return null;
			}

			@Override
			public boolean onMarkerClick(Marker arg0) {
				return false;
			}
		};

	}

	private void reFresh() {

		try {
			// Passing no address and no parent yields the province list, the root of the spinner
			// chain.
			provinceList = new ProvinceCityCounty(ZTDMapActivity.this).getAddressList1(null, null, false);
			provinceadapter = new MySpinnerAdapter<AddressPojo>(ZTDMapActivity.this, R.layout.my_spinnerk,
					R.id.name_text, provinceList);
			provinceadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
			ztdprovince.setAdapter(provinceadapter);
			provinceadapter.notifyDataSetChanged();
			ztdprovince.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Choosing a province reloads the city list, and choosing a city reloads the
					// county list; exceptions are swallowed, so a failed load keeps the previous
					// lower list.
					AddressPojo pojo = (AddressPojo) ztdprovince.getSelectedItem();
					provstr = parent.getItemAtPosition(position).toString();
					try {
						setCityAdapter(pojo);
					} catch (Exception e) {
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			ztdcity.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					AddressPojo pojo = (AddressPojo) ztdcity.getSelectedItem();
					// The item's toString text, not its value, is what check later sends.
					citystr = parent.getItemAtPosition(position).toString();
					try {
						setCountyAdapter(pojo);
					} catch (Exception e) {
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			ztdcounty.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					AddressPojo pojo = (AddressPojo) ztdcounty.getSelectedItem();
					counstr = parent.getItemAtPosition(position).toString();
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			// Runs 400 ms later on the main thread. Matching works in either direction by
			// substring, so a spinner value "X" matches a prov of "X Province"; when several
			// entries match, the last index wins because the loop does not stop.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					// the city and the county are matched when their lists load for this province
					for (int i = 0; i < provinceList.size(); i++) {
						if (provinceList.get(i).getValue().contains(prov)
								|| prov.contains(provinceList.get(i).getValue()))
							ztdprovince.setSelection(i);
					}
				}
			}, 400);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setCityAdapter(AddressPojo address) throws Exception {

		// The city list for the chosen province is loaded, and the adapter is replaced on every
		// province change.
		cityList = new ProvinceCityCounty(ZTDMapActivity.this).getAddressList1(
				"https://shipping.parcel.example:8000/mobile/json/API/city", address, false);
		cityadapter = new MySpinnerAdapter<AddressPojo>(ZTDMapActivity.this, R.layout.my_spinnerk, R.id.name_text,
				cityList);
		cityadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
		ztdcity.setAdapter(cityadapter);
		cityadapter.notifyDataSetChanged();
		// Uses the same substring match as the province step; selecting a city fires its listener,
		// which loads the counties.
		for (int i = 0; i < cityList.size(); i++) {
			if (cityList.get(i).getValue().contains(city) || city.contains(cityList.get(i).getValue()))
				ztdcity.setSelection(i);
		}
	}

	private void setCountyAdapter(AddressPojo address) throws Exception {

		countyList = new ProvinceCityCounty(ZTDMapActivity.this).getAddressList1(
				"https://shipping.parcel.example:8000/mobile/json/API/county", address, true);
		countyadapter = new MySpinnerAdapter<AddressPojo>(ZTDMapActivity.this, R.layout.my_spinnerk, R.id.name_text,
				countyList);
		countyadapter.setDropDownViewResource(R.layout.my_spinner_drpdown_item);
		ztdcounty.setAdapter(countyadapter);
		countyadapter.notifyDataSetChanged();
		for (int i = 0; i < countyList.size(); i++) {
			// Last step of the chain; selecting a county only updates counstr.
			if (countyList.get(i).getValue().contains(county)
					|| county.contains(countyList.get(i).getValue()))
				ztdcounty.setSelection(i);
		}
	}

	private void addListers() {
		title_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ztd_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A toast is shown instead while no marker has been clicked.
				if (ztb.getAddress() == null || ztb.getAddress().equals("")) {
					Toast.makeText(ZTDMapActivity.this, "请选择自提点", Toast.LENGTH_SHORT).show();
				} else {

					showDialog();
				}

			}
		});

		ztd_tothere.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (ztb.getAddress() == null || ztb.getAddress().equals("")) {
					Toast.makeText(ZTDMapActivity.this, "请选择自提点", Toast.LENGTH_SHORT).show();
				} else {

					Intent t = new Intent(ZTDMapActivity.this, RoutePlanDemo.class);
					Bundle bd = new Bundle();
					// RoutePlanDemo receives the chosen point under "lat1" together with the
					// user's position.
					bd.putSerializable("lat1", ztb);
					bd.putDouble("mylat", lati);
					bd.putDouble("mylon", lonn);
					t.putExtras(bd);
					startActivity(t);
				}

			}
		});

	}

	private void showDialog() {
		View v = LayoutInflater.from(ZTDMapActivity.this).inflate(R.layout.dialog_layout, null);
		// The dialog is built once and kept; touches outside it do not close it.
		if (d == null) {
			d = new Dialog(ZTDMapActivity.this, R.style.dialogtheme);
			d.setCanceledOnTouchOutside(false);
			d.setContentView(v);
		}
		d.show();
		v.findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				d.dismiss();

				// ACTION_CALL dials immediately rather than opening the dialer, which Android
				// allows only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + ztb.getContactmobile());
				intent.setData(data);
				startActivity(intent);

			}
		});

		v.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// MapView must get the activity's lifecycle events forwarded, here before the superclass
		// call.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void check(View v) {

		// Queries by region and typed address only: latitude and longitude go as empty strings and
		// the type as "0".
		String addstr = ztd_address.getText().toString().trim();
		Log.e("lion", provstr + citystr + counstr);
		new TakeZTD().execute("", "", addstr, "0", provstr, citystr, counstr);
	}

	public void clearOverlay(View view) {
		mBaidumap.clear();
	}

	class TakeZTD extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Each parameter is encoded with Uri.encode so spaces and non-ASCII region names
			// survive in the query string.
			String url = "https://agent.parcel.example/ToPoinAction/findZitidianToPhone?lat=" + Uri.encode(params[0])
					+ "&lon=" + Uri.encode(params[1]) + "&address=" + Uri.encode(params[2]) + "&type="
					+ Uri.encode(params[3]) + "&provName=" + Uri.encode(params[4]) + "&cityName="
					+ Uri.encode(params[5]) + "&countyName=" + Uri.encode(params[6]);
			String result = NetHelper.doGet(url);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("lion", result);
			// A reply ending in the failure text, or one where resState finds no "result" value,
			// counts as a failed query; a result of "0" means none found; anything else is parsed.
			if (result.endsWith("请求服务器失败") || "".equals(resState(result))) {
				txt_ztd_name.setText("查询附近自提点失败");
				txt_ztd_address.setText("");
				txt_ztd_phone.setText("");
			} else {

				if (resState(result).equals("0")) {

					txt_ztd_name.setText("未找到自提点");
					txt_ztd_address.setText("");
					txt_ztd_phone.setText("");

				} else {

					ztb = new ZTDItemBean();
					// The whole reply is lower-cased before parsing, so keys match the bean fields
					// whatever their case, but text values such as names are lower-cased as well.
					ZTDResultBean zrb = JSON.parseObject(result.toLowerCase(), ZTDResultBean.class);

					// Only the first success entry's result list is used, and it replaces the
					// points shown so far.
					list = zrb.getBody().getSuccess().get(0).getResult();

					if (list.size() == 0) {

						txt_ztd_name.setText("未找到自提点");
						txt_ztd_address.setText("");
						txt_ztd_phone.setText("");

					} else {
						txt_ztd_name.setText("名称：");
						txt_ztd_address.setText("地址：");
						txt_ztd_phone.setText("电话：");
						// Old markers are removed first so marker indices match the new list;
						// inits then recentres on its first point.
						clearOverlay(null);
						inits();
					}
				}

			}
		}
	}

	/**
	 * Returns the "result" value as text, or "" when the reply is not JSON or lacks that key,
	 * since JSONObject.get throws JSONException for a missing key.
	 */
	public String resState(String s) {
		String str = "";
		try {
			str = new JSONObject(s).get("result").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
}
