/*
 * Shows a Baidu map centred at zoom 14 on a pick-up point, with a start marker at the caller's
 * position and an end marker titled with the point's name. All input comes from the launching
 * intent's extras: a serialized ZTDItemBean under "lat1" and the doubles "mylat" and "mylon".
 */
package com.cn.quaroro.ems;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.cn.quaroro.ems.model.ZTDItemBean;

/**
 * 到自提点去：地图上标出起点（当前位置）与终点（自提点），以自提点为中心
 */
public class RoutePlanDemo extends Activity {

	private MapView mMapView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before setContentView because the layout inflates a MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_routeplan);
		Bundle extras = getIntent().getExtras();
		ZTDItemBean ztb = (ZTDItemBean) extras.getSerializable("lat1");
		LatLng start = new LatLng(extras.getDouble("mylat"), extras.getDouble("mylon"));
		// lat and lon arrive as strings. A null or non-numeric value makes parseDouble throw, and
		// the activity then fails to start.
		LatLng end = new LatLng(Double.parseDouble(ztb.getLat()), Double.parseDouble(ztb.getLon()));
		mMapView = (MapView) findViewById(R.id.map);
		BaiduMap map = mMapView.getMap();
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(end).zoom(14).build()));
		map.addOverlay(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st)).title("起点"));
		map.addOverlay(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en)).title(ztb.getAuthname()));
	}

	@Override
	protected void onDestroy() {
		// Releases the map view before the activity's own teardown.
		mMapView.onDestroy();
		super.onDestroy();
	}
}
