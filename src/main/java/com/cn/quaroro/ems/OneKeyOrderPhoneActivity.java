/*
 * Lets the user pick a contact, either from a server address book or from the phone's own
 * contacts, and hands the choice back to the calling activity. The "from" extra picks the source:
 * "addressList" loads rows in a background task, and any other value reads the contacts provider
 * at once. Both paths fill listItem, which is the list behind the SimpleAdapter, and close the
 * progress dialog through messageListener. Tapping a row packs the name, mobile and, for
 * address-book rows, the region data plus the stored sid and sex into a bundle, sets result code 1
 * and finishes.
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.NetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class OneKeyOrderPhoneActivity extends BaseActivity  
{
	private final static int INIT_OVER = 0;
	public static final int CLOSE_DIA = 0;
	/**
	 * Each row is a map with "name", "mobile" and "address" keys, and address-book rows also carry
	 * code and region keys. The adapter holds this same list object, so the list is cleared and
	 * refilled in place, never replaced.
	 */
	private ArrayList<HashMap<String,Object>> listItem = null;
	private ProgressDialog myDialog = null;
	private boolean selectAddressFromAddressListOrPhone = false;
	private SimpleAdapter listItemAdapter = null;
	private String type = "";
	private String from = "";
	private TextView tvTitle = null;
	private ListView nameAndPhone = null;
	/**
	 * hidGender and hsid start empty and are set only in onActivityResult. They are sent back only
	 * with address-book picks.
	 */
	private String hidGender = "";
	private String hsid = "";
	
	private Button title_button = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Result code 1 carries "sid" and "sex" extras. They are kept, the list is emptied and the
		// address book is reloaded, and the adapter is notified when the task ends.
		if(resultCode == 1)
		{
			Bundle extras = intent.getExtras();
			this.hsid = extras.getString("sid");
			this.hidGender = extras.getString("sex");
			this.listItem.clear();
			AsyncData();
		}
	}
	
	/**
	 * Closes the progress dialog on the main thread. The isShowing check makes a repeated
	 * CLOSE_DIA message harmless; both load paths send one, and so does every reload.
	 */
	private Handler messageListener = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case CLOSE_DIA:
					
					if (myDialog != null && myDialog.isShowing()) 
					{
						myDialog.dismiss();
					}
				break;

			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.onekeyorderphone);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_bg2);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.menu_tool);
		title_button = (Button)findViewById(R.id.title_button); 
		title_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}});
		
		// The starting intent must carry extras, because "from" and "type" are read without a null
		// check. "type" is only echoed back in the result.
		Bundle extras = this.getIntent().getExtras();
		
		this.from = extras.getString("from");
		this.type = extras.getString("type");
		
		nameAndPhone = (ListView) findViewById(R.id.nameAndPhone);
		this.listItem = new ArrayList<HashMap<String, Object>>();
		this.myDialog = ProgressDialog.show(OneKeyOrderPhoneActivity.this, "EMS", "正在获取数据...", true, true);
		
		// The task's onPostExecute runs on the main thread only after onCreate returns. So the
		// adapter built below already exists when the task calls notifyDataSetChanged.
		if("addressList".equals(this.from) == true)
		{
			this.AsyncData();
			
		}
		else 
		{
			ContentResolver cr = getContentResolver(); 
			 
			// The cursor has one row per phone number, so a contact with two numbers appears
			// twice. Rows with a null or blank number are skipped, and address is set to an empty
			// string so the third column stays blank.
			Cursor phoneCursor = cr.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
			 if (phoneCursor != null) 
			 {  
				 while (phoneCursor.moveToNext()) 
				 {
					 String mbl = phoneCursor  
			              .getString(phoneCursor  
			              .getColumnIndex(Phone.NUMBER)); //系统提供的号码
					 
					 if(mbl == null || mbl.trim().length() == 0)
					 {
					 }
					 else 
					 {
						 String name = phoneCursor  
			              .getString(phoneCursor  
			              .getColumnIndex(PhoneLookup.DISPLAY_NAME));//系统提供的名字
						 
						 HashMap<String,Object> tempMap = new HashMap<String, Object>();
						 tempMap.put("name",name);//系统提供的名字
						 tempMap.put("mobile",mbl); //系统提供的号码
						 tempMap.put("address","");
						 this.listItem.add(tempMap);
					 }
		        }
				 
				 phoneCursor.close(); 
			 }
			 
			 this.selectAddressFromAddressListOrPhone = true;
			 this.messageListener.sendEmptyMessage(OneKeyOrderPhoneActivity.CLOSE_DIA);
      }
		
		listItemAdapter = new SimpleAdapter(this, this.listItem,
				R.layout.onekeyorderphoneitem, new String[] {
						"name", "mobile","address" }, new int[] { R.id.txljname,
						R.id.txljmobile,R.id.txljaddress });
		nameAndPhone.setAdapter(listItemAdapter);
		
		nameAndPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int selectIndex,
			                long arg3) 
			{
				// Name, mobile and address are read from the tapped row's views, and the codes
				// come from listItem at the same position. These match because the adapter shows
				// listItem in order.
				LinearLayout itemLayout = ((LinearLayout)arg1);
				
				TextView name = (TextView) itemLayout.findViewById(R.id.txljname);
				TextView mobile = (TextView) itemLayout.findViewById(R.id.txljmobile);
				TextView address = null;
				
				HashMap<String,Object> tempCodeMap = listItem.get(selectIndex);
				
				if("addressList".equals(from) == true)
				{
					 address = (TextView) itemLayout.findViewById(R.id.txljaddress);
				}
				
				Intent intent = new Intent();
				Bundle cookieBundle = new Bundle();
				cookieBundle.putString("from", from);
				cookieBundle.putString("type", type);
				
				// Address-book picks send the codes, region names, street and psegCode, turning
				// missing values into empty strings, and also send the sid and sex. Phone picks
				// send the six region keys as empty strings and no address, street, sid, sex or
				// psegCode.
				if("addressList".equals(from) == true)
				{
					tempCodeMap = listItem.get(selectIndex);
					cookieBundle.putString("provCode", StringFormate(tempCodeMap.get("provCode")));
					cookieBundle.putString("cityCode", StringFormate(tempCodeMap.get("cityCode")));
					cookieBundle.putString("countyCode", StringFormate(tempCodeMap.get("countyCode")));
					cookieBundle.putString("province", StringFormate(tempCodeMap.get("province")));
					cookieBundle.putString("city", StringFormate(tempCodeMap.get("city")));
					cookieBundle.putString("county", StringFormate(tempCodeMap.get("county")));
					cookieBundle.putString("street", StringFormate(tempCodeMap.get("street")));
					
					cookieBundle.putString("sid", hsid);
					cookieBundle.putString("sex", hidGender);
					cookieBundle.putString("psegCode", StringFormate(tempCodeMap.get("psegCode")));
				}
				else
				{
					cookieBundle.putString("provCode", "");
					cookieBundle.putString("cityCode", "");
					cookieBundle.putString("countyCode", "");
					cookieBundle.putString("province", "");
					cookieBundle.putString("city", "");
					cookieBundle.putString("county", "");
				}
								
				cookieBundle.putString("name", name.getText() != null? name.getText().toString() : "");
				cookieBundle.putString("mobile", mobile.getText() != null? mobile.getText().toString() : "");
				if(address != null)
					cookieBundle.putString("address", address.getText() != null? address.getText().toString() : "");
				
				intent.putExtras(cookieBundle);
				
				setResult(1, intent);
				finish();
			}
		});
    }
	
	/**
	 * Returns the value's toString, or an empty string for null, so these bundle keys never hold
	 * null.
	 */
	private String StringFormate(Object str)
	{
		return str != null? str.toString() : "";
	}
	
	/**
	 * 从服务器获取地址簿并刷新列表
	 */
	public void AsyncData() 
	{		             
		// Fetches the address book for the logged-in account in the background. logName and
		// accessId come from Global, and name and idDefult are sent empty. An exception marks head
		// with ret "1" and its message, so onPostExecute always gets a Head to inspect.
		AsyncTask<Object, Void, Head> task2 = new AsyncTask<Object, Void, Head>() 
		{
			@Override
			protected Head doInBackground(Object... params) 
			{
				Head head = new Head();
				try {
					NetHelper client = new NetHelper();
					
					client.Create("https://app-server.example:8000/mobile-api/json/API/queryaddrbook");
					
					List<NameValuePair> requestData = new ArrayList<NameValuePair>();
					requestData.add(new BasicNameValuePair("logName", Global.LOG_NAME));
					requestData.add(new BasicNameValuePair("name", ""));
					requestData.add(new BasicNameValuePair("idDefult", ""));
					requestData.add(new BasicNameValuePair("accessId", Global.M_ACCESSID));
					
					List<JSONObject> rList = client.execute(requestData,head);
					if (head != null)
						head.setrList(rList);
				} catch (Exception ex) 
				{
					head.setRet("1");
					head.setErrorMsg(ex.getMessage());
				}
				return head;

			}

			@Override
			protected void onPostExecute(Head head) 
			{
				// Only ret "0" counts as success. Any other value, null included, shows a toast
				// and adds no rows, but the adapter is still notified and the dialog is still
				// closed.
				if (!"0".equals(head.getRet())) 
				{
					Toast.makeText(OneKeyOrderPhoneActivity.this,"获取数据失败",Toast.LENGTH_LONG).show();
				}
				else
				{
					if (head.getrList() != null && head.getrList().size() > 0) 
					{
						HashMap<String,Object> tempHashMap = new HashMap<String,Object>();
						
						for (int i = 0; i < head.getrList().size(); i++) 
						{
						     try
						     {
						            // The shown address joins prov, city, county and street with
						            // no separator and skips null parts. For example, prov "P", no
						            // city, county "C" and street "S" gives "PCS".
						            String address = "";
							        if(head.getrList().get(i).get("prov") != null)
							        {
								        address += head.getrList().get(i).get("prov").toString();
							        }
							        
							        if(head.getrList().get(i).get("city") != null)
							        {
								        address += head.getrList().get(i).get("city").toString();
							        }
					
							        if(head.getrList().get(i).get("county") != null)
							        {
								        address += head.getrList().get(i).get("county").toString();
							        }
					        
							        if(head.getrList().get(i).get("street") != null)
							        {
								        address += head.getrList().get(i).get("street").toString();
							        }
					        
							        tempHashMap.put("name", head.getrList().get(i).get("name"));
							        tempHashMap.put("mobile", head.getrList().get(i).get("mobile"));
							        tempHashMap.put("address", address);
							        tempHashMap.put("provCode", head.getrList().get(i).get("provCode"));
							        tempHashMap.put("cityCode", head.getrList().get(i).get("cityCode"));
							        tempHashMap.put("countyCode", head.getrList().get(i).get("countyCode"));
							        tempHashMap.put("province", head.getrList().get(i).get("prov"));
							        tempHashMap.put("city", head.getrList().get(i).get("city"));
							        tempHashMap.put("county", head.getrList().get(i).get("county"));
							        tempHashMap.put("psegCode", head.getrList().get(i).get("psegCode"));
							        tempHashMap.put("street", head.getrList().get(i).get("street"));
						        
							        
							        // A fresh map is made after each add so rows never share one.
							        // If reading a row throws, the row is logged and never added,
							        // and the loop goes on.
							        listItem.add(tempHashMap);
							        tempHashMap = new HashMap<String, Object>();
						     }catch(Exception ex){
						    	 Log.e("EMS",ex.getMessage());
						     }
						}
					}
				}

				listItemAdapter.notifyDataSetChanged();
				super.onPostExecute(head);
				messageListener.sendEmptyMessage(OneKeyOrderPhoneActivity.CLOSE_DIA);
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}
		};

		task2.execute();
		
	}
	
	private static final String[] PHONES_PROJECTION = new String[] {  
        PhoneLookup.DISPLAY_NAME, Phone.NUMBER, PhoneLookup._ID, Phone.CONTACT_ID };  

}
