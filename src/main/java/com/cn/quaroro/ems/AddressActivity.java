/*
 * Shows the user's address book as a list inside the TabsActivity parent, whose second title
 * button switches between a browse mode and an edit mode that reveals a delete button on each row.
 * Each onResume, and each return from SaveAddressActivity with result code 1, clears mylist and
 * calls AsyncData, which fetches records in the background and flattens each JSON record into a
 * HashMap for listViewAdapter. Tapping a row opens SaveAddressActivity with that record's sid,
 * name and nickname, and the add button opens it with no extras. Deleting goes from
 * lvButtonListener to deleteData, which confirms, sends the request on a worker thread, then
 * removes the row on the UI thread. mylist, isedit, viewHolder and head are shared fields read by
 * these callbacks and by the adapter.
 */
package com.cn.quaroro.ems;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class AddressActivity extends BaseActivity {
	private ListView listView = null;
	/**
	 * One map per row, keyed txltjname, txltjmobile, txltjaddress, nickname, address_sid and
	 * address_name; rebuilt in onPostExecute and read by position in the adapter, the item click
	 * and deleteData.
	 */
	private ArrayList<HashMap<String, Object>> mylist = null;
	/**
	 * Kept as a field so a new load can dismiss a dialog still showing from the previous one.
	 */
	public ProgressDialog myDialog = null;
	private listViewAdapter mSchedule = null;
	/**
	 * Always the holder of the most recently created or recycled row; lvButtonListener compares
	 * against its img11 id, which is the same for every row inflated from address_item.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Replaced by each delete thread and then read from the UI-thread runnable it posts; AsyncData
	 * uses its own local Head instead.
	 */
	private Head head = new Head();
	private Button title_button = null;

	/**
	 * 是否处于编辑状态
	 */
	private boolean isedit = false;

	/**
	 * 单击标题栏Button触发的事件
	 */
	public View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_button2:
				// The mode is chosen from the button's current label, not from isedit: the bianji
				// label enters edit mode, any other label leaves it, and notifyDataSetChanged
				// rebinds every row so getView shows or hides img11.
				if (title_button.getText().toString()
						.equals(getString(R.string.bianji))) {
					isedit = true;
					title_button.setText(getString(R.string.wancheng));
					mSchedule.notifyDataSetChanged();
				} else {
					isedit = false;
					title_button.setText(getString(R.string.bianji));
					mSchedule.notifyDataSetChanged();
				}
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 判断源
		if (resultCode == 1) {
			mylist.clear();
			AsyncData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		// The cast requires this activity to be hosted by TabsActivity; any other parent throws
		// ClassCastException here.
		title_button = ((TabsActivity) getParent()).title_button2;
		title_button.setOnClickListener(titleClickListener);
		listView = (ListView) findViewById(R.id.myAddressList);
		mylist = new ArrayList<HashMap<String, Object>>();
		mSchedule = new listViewAdapter(this);
		listView.setAdapter(mSchedule);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The sid and name are read back from the row's address_sid and address_name views
				// that getView filled, so they come from the bound row rather than from mylist.
				LinearLayout relativeLayout = (LinearLayout) arg1;
				TextView textView = (TextView) relativeLayout
						.findViewById(R.id.address_sid);
				String address_sid = textView.getText().toString();
				TextView textViewname = (TextView) relativeLayout
						.findViewById(R.id.address_name);
				TextView nickname = (TextView) relativeLayout
						.findViewById(R.id.nickname);
				String nickname2 = nickname.getText().toString();
				String address_name = textViewname.getText().toString();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("one_address", "address");
				bundle.putString("name", address_name);
				bundle.putString("nickname", nickname2);
				bundle.putString("sid", address_sid);
				intent.putExtras(bundle);
				intent.setClass(AddressActivity.this, SaveAddressActivity.class);
				startActivityForResult(intent, 1);
			}

		});

		Button button = (Button) findViewById(R.id.addAddress);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddressActivity.this, SaveAddressActivity.class);
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * Runs after onCreate and whenever the activity returns to the foreground, so the list is
	 * always reloaded and edit mode is turned off.
	 */
	protected void onResume() {
		super.onResume();
		isedit = false;
		mylist.clear();
		AsyncData();
	}

	// 重新加载数据
	public void AsyncData() {
		// onPreExecute shows a progress dialog on the UI thread, doInBackground makes the request,
		// and onPostExecute rebuilds mylist from the returned Head.
		new AsyncTask<Object, Void, Head>() {
			@Override
			protected Head doInBackground(Object... params) {
				Head head = new Head();
				try {
					NetHelper client = new NetHelper();
					client.Create("https://shipping.example:8000/mobile-api/json/API/queryaddrbook");
					List<NameValuePair> requestData = new ArrayList<NameValuePair>();
					requestData.add(new BasicNameValuePair("logName",
							Global.LOG_NAME));
					requestData.add(new BasicNameValuePair("name", ""));
					requestData.add(new BasicNameValuePair("nickname", ""));
					requestData.add(new BasicNameValuePair("idDefult", ""));
					requestData.add(new BasicNameValuePair("accessId",
							Global.M_ACCESSID));
					List<JSONObject> rList = client.execute(requestData, head);
					if (head != null) {
						head.setrList(rList);
					}
				} catch (Exception ex) {
					// Any exception marks ret as "1", so onPostExecute takes the failure branch
					// and shows the toast.
					head.setRet("1");
					head.setErrorMsg(ex.getMessage());
				}
				return head;
			}

			protected void onPostExecute(Head head) {
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				// Only ret "0" rebuilds the rows; any other value, including null, shows the
				// failure toast instead.
				if ("0".equals(head.getRet())) {
					mylist.clear();
					if (head.getrList() != null) {
						// A fresh map is created after each record is added, so rows never share a
						// map.
						HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
						for (int i = 0; i < head.getrList().size(); i++) {
							try {
								// The address joins prov, city, county and street in that order
								// with no separator, skipping absent keys; for example prov "A",
								// city "B" and street "C" give "ABC".
								String address = "";
								if (head.getrList().get(i).opt(
										"prov") != null) {
									address = address
											+ head.getrList()
													.get(i).opt("prov")
													.toString();
								}
								if (head.getrList().get(i).opt(
										"city") != null) {
									address = address
											+ head.getrList()
													.get(i).opt("city")
													.toString();
								}
								if (head.getrList().get(i).opt(
										"county") != null) {
									address = address
											+ head.getrList()
													.get(i).opt("county")
													.toString();
								}
								if (head.getrList().get(i).opt(
										"street") != null) {
									address = address
											+ head.getrList()
													.get(i).opt("street")
													.toString();
								}
								// With a non-blank name both name and mobile are stored; otherwise
								// only mobile is stored, and getView then leaves the txltjname
								// view untouched.
								if (head.getrList().get(i).opt(
										"name") != null
										&& head.getrList().get(i)
												.opt("name").toString().trim()
												.length() > 0) {
									tempHashMap
											.put("txltjname",
													head.getrList().get(i)
															.opt("name"));
									tempHashMap
											.put("txltjmobile",
													head.getrList().get(i)
															.opt("mobile"));
								} else {
									tempHashMap
											.put("txltjmobile",
													head.getrList().get(i)
															.opt("mobile"));
								}
								// A blank or absent nickname is stored as an empty string, so
								// getView always sets the nickname view and clears any text from a
								// recycled row.
								if (head.getrList().get(i).opt(
										"nickname") != null
										&& head.getrList().get(i)
												.opt("nickname").toString()
												.trim().length() > 0) {
									tempHashMap
											.put("nickname",
													head.getrList().get(i)
															.opt("nickname"));
								} else {
									tempHashMap.put("nickname", "");
								}
								tempHashMap.put("txltjaddress", address);
								// sid and raw name are stored separately from the display fields
								// so the item click and deleteData can identify the record.
								tempHashMap.put("address_sid",
										head.getrList().get(i)
												.opt("sid"));
								tempHashMap.put("address_name",
										head.getrList().get(i)
												.opt("name"));

								mylist.add(tempHashMap);
								tempHashMap = new HashMap<String, Object>();
							} catch (Exception ex) {
								Log.e("EMS", ex.getMessage());
							}
						}
					}
				} else {
					Toast.makeText(AddressActivity.this, "查询通讯录失败",
							Toast.LENGTH_LONG).show();
				}
				// Called on both branches, so after a failure the list shows whatever mylist
				// holds, which is empty after the caller's clear.
				mSchedule.notifyDataSetChanged();
				super.onPostExecute(head);
			}

			protected void onPreExecute() {
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				// show() replaces this instance at once with an indeterminate, cancelable dialog.
				myDialog = new ProgressDialog(AddressActivity.this, 0);
				myDialog = ProgressDialog.show(AddressActivity.this, "EMS",
						"正在获取数据...", true, true);
				super.onPreExecute();
			}
		}.execute();
	}

	/**
	 * Counts and binds rows straight from mylist by position, so getItem and getItemId are not
	 * used by this code.
	 */
	class listViewAdapter extends BaseAdapter {
		private Context context;

		public listViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate address_item and cache their views in a ViewHolder kept as the
			// view's tag; recycled rows reuse that tag.
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.address_item, null);
				viewHolder = new ViewHolder();
				viewHolder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				viewHolder.txltjname = (TextView) convertView
						.findViewById(R.id.txltjname);
				viewHolder.txltjmobile = (TextView) convertView
						.findViewById(R.id.txltjmobile);
				viewHolder.txltjaddress = (TextView) convertView
						.findViewById(R.id.txltjaddress);
				viewHolder.img11 = (Button) convertView.findViewById(R.id.img11);
				viewHolder.img12 = (ImageView) convertView
						.findViewById(R.id.img12);
				viewHolder.address_sid = (TextView) convertView
						.findViewById(R.id.address_sid);
				viewHolder.address_name = (TextView) convertView
						.findViewById(R.id.address_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Null values skip setText, so a recycled row keeps its earlier text for that field.
			if (mylist.get(position).get("nickname") != null) {
				viewHolder.nickname.setText(mylist.get(position)
						.get("nickname").toString());
			}
			if (mylist.get(position).get("txltjname") != null) {
				viewHolder.txltjname.setText(mylist.get(position)
						.get("txltjname").toString());
			}
			if (mylist.get(position).get("txltjmobile") != null) {
				viewHolder.txltjmobile.setText(mylist.get(position)
						.get("txltjmobile").toString());
			}
			if (mylist.get(position).get("txltjaddress") != null) {
				viewHolder.txltjaddress.setText(mylist.get(position)
						.get("txltjaddress").toString());
			}
			// The listener captures the row position at bind time, and deleteData later uses that
			// index into mylist.
			if (isedit) {
				viewHolder.img11.setVisibility(View.VISIBLE);
				viewHolder.img12.setVisibility(View.GONE);
				viewHolder.img11.setOnClickListener(new lvButtonListener(
						position));
			} else {
				viewHolder.img12.setVisibility(View.VISIBLE);
				viewHolder.img11.setVisibility(View.GONE);
			}
			if (mylist.get(position).get("address_sid") != null) {
				viewHolder.address_sid.setText(mylist.get(position)
						.get("address_sid").toString());
			}
			if (mylist.get(position).get("address_name") != null) {
				viewHolder.address_name.setText(mylist.get(position)
						.get("address_name").toString());
			}
			return convertView;
		}
	}

	class ViewHolder {

		public TextView nickname; // 标题
		public TextView txltjname; // 经办人
		public TextView txltjmobile; // 电话
		public TextView txltjaddress;// 地址
		public Button img11;// 删除
		/**
		 * Shown when not in edit mode, in place of img11.
		 */
		public ImageView img12;
		/**
		 * Carries the record's sid for onItemClick to read back.
		 */
		public TextView address_sid;
		public TextView address_name;
	}

	/**
	 * 删除
	 */
	private boolean deleteData(final int position) {
		// Returns true as soon as the dialog is shown; the deletion itself runs only from the
		// positive button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除地址簿");
		builder.setMessage("您确定要删除这条地址信息吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// The request runs off the UI thread; the finally block posts the result handling
				// even when the catch returns.
				new Thread() {
					public void run() {
						head = new Head();
						try {
							NetHelper client = new NetHelper();
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							client.Create("https://shipping.example:8000/mobile-api/json/API/addressbook");
							params.add(new BasicNameValuePair("logName",
									Global.LOG_NAME));
							params.add(new BasicNameValuePair("operate", "D"));
							// The sid is read from mylist at the captured position when the thread
							// runs, not when the dialog opened.
							params.add(new BasicNameValuePair("sid", mylist
									.get(position).get("address_sid")
									.toString()));
							params.add(new BasicNameValuePair("accessId",
									Global.M_ACCESSID));
							client.execute(params, head);

						} catch (Exception ex) {
							return;
						} finally {
							runOnUiThread(new Runnable() {
								public void run() {
									// On success the row at position is removed and the list
									// refreshed; on failure only a toast is shown and the row
									// stays.
									if ("0".equals(head.getRet())) {
										Toast.makeText(AddressActivity.this, "通讯录信息操作成功",
												Toast.LENGTH_LONG).show();
										mylist.remove(position);
										mSchedule.notifyDataSetChanged();
										dialog.dismiss();
									} else {
										Toast.makeText(AddressActivity.this, "通讯录信息操作失败",
												Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					}
				}.start();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
		return true;
	}

	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// Any row's delete button matches, because all rows share the img11 id.
			if (vid == viewHolder.img11.getId()) {
				deleteData(position);
			}
		}
	}

}
