/*
 * A lazily created singleton wraps one Baidu LocationClient, built with high-accuracy, bd09ll and
 * address options. getLocation starts the client and asks for a fix. The registered listener
 * stores the first valid fix and its address string, then stops the client. An invalid fix
 * triggers another request instead. The getters only return whatever the callback last stored, so
 * they give the old or initial value until a callback has arrived.
 */
package com.cn.quaroro.ems.tools;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduGps {
    /**
     * The client is created once in the constructor and kept for the singleton's lifetime.
     */
    public LocationClient mLocationClient = null;
    private String addressStr = "";
    private BDLocation bdLocation;
    /**
     * Stays null until the first getInstance call.
     */
    private static BaiduGps instance = null;
    
    private BaiduGps(Context context) {
    	mLocationClient = new LocationClient(context);
        baidusetOption();
        mLocationClient.registerLocationListener(myListener);
    }
    
    /**
     * The Context from the first call builds the client; contexts passed on later calls are
     * ignored. There is no synchronization, so the null check is not guarded against concurrent
     * first calls.
     */
    public static BaiduGps getInstance(Context context){
    	if(instance==null){
    		instance = new BaiduGps(context);
    	}
    	return instance;
    }
    
    /**
     * 获取地址
     * @return
     */
	public String getAddress() {
		// getAddrStr can hand back null, so this guard turns a missing address into an empty
		// string.
		return addressStr != null ? addressStr : "";
    }
	
	public BDLocation getBdLocation() {
		return bdLocation;
	}
	/**
	 * 开始定位
	 */
    public void getLocation(){
        // Starting the client comes first because the request below is only sent once the client
        // reports it has started.
        if(!mLocationClient.isStarted()){
        	mLocationClient.start();
        }
        
        if (mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
    }
    
  
    
    /**
     * 定位获取数据回调
     */
    public BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {

        	// A latitude of Double.MIN_VALUE is treated like a null location: there is no usable
        	// fix, so another request is sent from the else branch.
        	if(location != null && location.getLatitude() != Double.MIN_VALUE){
        		bdLocation = location;
        		addressStr = location.getAddrStr();
        		Log.e("baiduAddress", ""+location.getAddrStr());
        		Log.e("Latitude", "" + location.getLatitude());
        		Log.e("Longitude", ""+location.getLongitude());
        		// Stops scanning after the first valid fix. A later getLocation call starts the
        		// client again.
        		if (mLocationClient != null && mLocationClient.isStarted())
        	        mLocationClient.stop();
        		
        	}else{
        		mLocationClient.requestLocation();
        	}
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    };
    
    /**
     * 设置定位参数
     */
    private void baidusetOption() {
        LocationClientOption option = new LocationClientOption();
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll makes the stored latitude and longitude use Baidu's coordinate system.
        option.setCoorType("bd09ll");
        int span=100;
        option.setScanSpan(span);
        // Without this option, getAddrStr would have no address text for addressStr.
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setPriority(2);
        mLocationClient.setLocOption(option);
    }
}
