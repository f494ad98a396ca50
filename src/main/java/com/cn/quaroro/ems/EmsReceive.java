/*
 * Handles push broadcasts whose extras carry an integer action code. For a payload action, it
 * splits the text on a pipe, reads the JSON part into a map and posts a custom notification that
 * opens TabsActivity. For a client-id action, it stores the id through MobileUniqueIdDao, starts a
 * background binding loop when Global holds a login name, and reports the id with the device
 * model. Exceptions in either path are caught and end the handling quietly.
 */
package com.cn.quaroro.ems;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.db.dao.MobileUniqueIdDao;
import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.tools.NetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EmsReceive extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();  
        Log.e("GexinSdkDemo","onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {  
        case 10001:  
            // 获取透传数据  
            byte[] payload = bundle.getByteArray("payload");  
              
            Log.e("GexinSdkDemo","Got Paylo");  
             
            // A null payload posts nothing.
            if (payload != null) {  
                String data = new String(payload);
                Log.e("GexinSdkDemo","Got Payload:" + data);

                this.saveData(context,data);
            }  
            break;  
        case 10002:  
            // 获取ClientID(CID)，保存并与当前用户帐号关联  
            String cid = bundle.getString("clientid");  
            Log.d("GexinSdkDemo", "Got ClientID:" + cid);  
            
             try {
            	 // The id is stored before any network request, so it is kept even when the
            	 // requests below fail.
            	 MobileUniqueIdDao uniqueIdDao=DaoFactory.getInstance().getMobileUniqueIdDao(context);
            	 uniqueIdDao.SaveUniqueId(cid);
            	 // Binding needs both a non-empty client id and a non-empty Global.LOG_NAME;
            	 // otherwise only the device report below runs.
            	 if(cid!=null&&!"".equals(cid)&&Global.LOG_NAME!=null&&!"".equals(Global.LOG_NAME))
            	 {
            		 binding(context,cid);
            	 }
            	 Head head=new Head();
    	 	 	 NetHelper client =new NetHelper();
    	 	 	 List<NameValuePair> params = new ArrayList<NameValuePair>();
    	 	 	 client.Create("https://api.courier.example:8000/mobile/json/API/androidpush");
    	 	 	 params.add(new BasicNameValuePair("clientId", cid)); 
    	 	 	 params.add(new BasicNameValuePair("device", android.os.Build.MODEL));
    				client.execute(params,head);
			} catch (Exception e) {
			}
            
            break;
        case 10004:  
            bundle.getString("cell");  
            break;  
        default:  
        }  
	}

	private void saveData(Context context,String data)
	{
		try {
			// The payload must look like type|json, e.g. "1|{\"content\":\"hi\"}" gives type "1"
			// and the notification text "hi"; without a pipe, tempData[1] throws and no
			// notification is posted.
			String[] tempData=data.split("\\|");
			JSONObject jsonObject=new JSONObject(tempData[1]);
			Log.e("data", data);
			Map<String, String> infoMap = new HashMap<String,String>();
			infoMap.put("type", tempData[0]);
			Iterator <String> iter = jsonObject.keys();
			// Types 1 and 2 get a fixed label under mailNum before the JSON loop, so a mailNum key
			// in the JSON overrides it.
			if("1".equals(tempData[0]))
			{
				infoMap.put("mailNum", "消息");
			}
			else if("2".equals(tempData[0]))
			{
				infoMap.put("mailNum", "公告");
			}
			// Every JSON key is copied as a string, so a JSON key named type also replaces the
			// prefix stored above.
			while (iter.hasNext()) {  
			String key = iter.next();  
			String value = jsonObject.getString(key); 
			infoMap.put(key, value);
			} 
			String noticeDesc="";
			if("1".equals(tempData[0])||"2".equals(tempData[0]))
			{
				noticeDesc=infoMap.get("content");
			}
			else
			{
			   // For other types, e.g. "3|{\"mailNum\":\"A\",\"content\":\"B\",\"action\":\"C\"}",
			   // the text is "A,BC"; an absent key shows up as the text null.
			   noticeDesc=infoMap.get("mailNum")+","+infoMap.get("content")+infoMap.get("action");
			}
			// The id is always 0, so each new notification replaces the one shown before.
			addNotificaction(context,context.getString(R.string.app_name),noticeDesc,0);
		} catch (Exception e) {
		}
		
		
	}
	
	private void addNotificaction(Context context,String title, String description, int id) {  
	    NotificationManager mNotificationManager;  
	    Notification notif = new Notification(R.drawable.ic_launcher, context.getString(R.string.tickergenzong), System.currentTimeMillis());  
	    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);  
	    views.setImageViewResource(R.id.imageNo, R.drawable.ic_launcher);  
	    views.setTextViewText(R.id.titleNo, title);  
	    views.setTextViewText(R.id.textNo, description);  
	    notif.contentView = views;  
	        
	    notif.defaults = Notification.DEFAULT_SOUND;  
	    notif.audioStreamType = -1; // 默认类型的声音弹出  
	    Intent intent = new Intent(context, TabsActivity.class);
	    intent.putExtra("id", id);
	    intent.putExtra("flag", "4");
	    // The id doubles as the request code, and the extras tell TabsActivity which id and flag
	    // opened it.
	    PendingIntent pIntent = PendingIntent.getActivity(context, id, intent, 0);  
	    notif.contentIntent = pIntent;  
	    // Auto-cancel removes the notification once it is tapped.
	    notif.flags = Notification.FLAG_AUTO_CANCEL;  
	    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
	    mNotificationManager.notify(id, notif);  
	}
	/**
	 * 绑定用户，最多尝试10次
	 * @param context
	 * @param unique
	 */
	private void binding(final Context context,final String unique)
	{
		// The loop runs on its own thread, so onReceive returns without waiting on up to ten
		// network calls.
		new Thread(){

			@Override
			public void run() {
				// Attempts run back to back with no delay; a header ret of "0" ends the loop, any
				// exception moves to the next attempt, and after ten failures it stops.
				for (int i = 0; i < 10; i++) {
					try {
						NetHelper client =new NetHelper();
				        List<NameValuePair> params = new ArrayList<NameValuePair>();
				        client.Create("https://api.courier.example:8000/mobile/json/API/bandClientId");
				        // Global.LOG_NAME is read again on each attempt and sent as both logName
				        // and mobile, and the client id is sent under two key spellings.
				        params.add(new BasicNameValuePair("logName",Global.LOG_NAME));
				        params.add(new BasicNameValuePair("mobile",Global.LOG_NAME));
				        params.add(new BasicNameValuePair("clientId",unique));
				        params.add(new BasicNameValuePair("clientid",unique));
				        params.add(new BasicNameValuePair("accessId",Global.M_ACCESSID));
				        params.add(new BasicNameValuePair("flag", "android"));//非IOS
				        JSONObject jsonObject =client.execute(params);
						String resultError=jsonObject.getJSONObject("header").getString("ret");
						if("0".equals(resultError))
						{
							break;
						}
					} catch (Exception e) {
						continue;
					}
				}
			}
			
		}.start();
	}
	
}
