/*
 * Shows tracked mail numbers as an expandable list: each group is a mail number with a three-image
 * status and a subscribe or delete control, and its children are that mail's tracking records,
 * listed from the last returned record to the first. Mail numbers come either from the launching
 * intent (flag "1") or page by page from MailQueryDao. initData queries the remote tracking
 * service for each number off the main thread, keeps numbers whose first record has an accept
 * time, appends their rows to three index-aligned lists and saves them through the DAO. The
 * adapter counts groups only at notifyDataSetChanged, which the AsyncTask post step or the Handler
 * runs on the main thread after each load. Scrolling to the end of a DB-backed list loads the next
 * page, and the subscribe button posts a registration request and marks the row subscribed in
 * memory and in the database.
 */
package com.cn.quaroro.ems;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.db.dao.MailQueryDao;
import com.cn.quaroro.ems.db.dao.MobileUniqueIdDao;
import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.NetHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ExpandActivity extends BaseActivity {

	private DragListView expandableListView;
	private MyExpandableListViewAdapter adapter;

	/**
	 * One map per shown mail with keys "mail", "type" ("0" to "3") and "subscribe"; index i here
	 * matches index i in item_list and item_list2, so every add or remove must touch all three.
	 */
	private List<Map<String, String>> group_list;

	/**
	 * Per group, the acceptTime of each tracking record, in display order.
	 */
	private List<List<String>> item_list;
	/**
	 * Per group, acceptAddress plus remark of each record, in the same order as item_list so a
	 * child position reads one record from both.
	 */
	private List<List<String>> item_list2;

	private Button title_button;

	private Button topbtn;

	public ProgressDialog myDialog = null;

	/**
	 * Page of DAO results to fetch next; starts at 1 and advances only after a DB-backed page has
	 * been queried.
	 */
	private int pageNo = 1;

	/**
	 * False while a scroll-triggered page load is running, so further scrolls to the bottom do not
	 * start a second load; the Handler sets it back to true.
	 */
	private boolean loadOver = true;

	public static final int TASK_LOOP_COMPLETE = 0;

	public static final int TASK_LOOP_MAIL_NULL = 1;

	/**
	 * Launch mode from the "flag" extra: "1" means the caller supplied the mail numbers, anything
	 * else means they are read from the DAO in pages.
	 */
	String temp_jicha;

	/**
	 * Mail numbers of the current page as maps with "mail_num" and "subscribe".
	 */
	ArrayList<Map<String, String>> mailNums = null;

	/**
	 * Accumulates, across every initData call, the mails whose query returned records; the whole
	 * list is handed to saveMailQuery after each page.
	 */
	ArrayList<Map<String, String>> savemailNums = null;

	private boolean isedit = false;

	/**
	 * Indexed by group position; created with 20 slots and grown by the adapter's
	 * notifyDataSetChanged when more groups are shown.
	 */
	private boolean[] isOpen;

	/** 数据访问接口 */
	private MailQueryDao mailquerydao = null;

	/**
	 * Becomes true on the first scroll-state change; before that, an empty result closes the
	 * activity.
	 */
	boolean firstmail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.chaxun_list);

		/** 设置标题栏 */
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_bg2);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.mail_query_top));
		title_button = (Button) findViewById(R.id.title_button);
		title_button.setOnClickListener(titleClickListener);
		topbtn = (Button) findViewById(R.id.title_button2);
		topbtn.setText(getString(R.string.bianji));
		topbtn.setVisibility(View.VISIBLE);
		topbtn.setOnClickListener(titleClickListener);

		group_list = new ArrayList<Map<String, String>>();
		item_list = new ArrayList<List<String>>();
		item_list2 = new ArrayList<List<String>>();

		expandableListView = (DragListView) findViewById(R.id.expendlist);
		adapter = new MyExpandableListViewAdapter(this);
		expandableListView.setAdapter(adapter);
		expandableListView.setGroupIndicator(null);

		// getExtras() must return a bundle here, so the activity has to be started with extras
		// that include "flag".
		temp_jicha = this.getIntent().getExtras().getString("flag");
		savemailNums = new ArrayList<Map<String, String>>();
		// Caller-supplied numbers start unsubscribed ("0"); initGroupData then skips the DAO, so
		// only this list is queried and no paging happens.
		if ("1".equals(temp_jicha)) {
			mailNums = new ArrayList<Map<String, String>>();
			ArrayList<String> tempMails = this.getIntent().getExtras()
					.getStringArrayList("mailNums");
			for (int i = 0; i < tempMails.size(); i++) {
				Map<String, String> resultMap = new HashMap<String, String>();
				resultMap.put("mail_num", tempMails.get(i));
				resultMap.put("subscribe", "0");
				mailNums.add(resultMap);
			}
			initGroupData();
			initChildData();

		} else {
			initGroupData();
			initChildData();
		}
		// AsyncTask post steps run on the main thread only after onCreate returns, so this array
		// exists before the first notifyDataSetChanged reads its length.
		isOpen = new boolean[20];
		expandableListView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Set on any scroll-state change, so from here on an empty page no longer makes
				// initGroupData finish the activity.
				firstmail = true;
				if (!"1".equals(temp_jicha)) {
					// Loads the next page only when the list is idle, the last row is visible and
					// no load is in flight; caller-supplied lists have no further pages.
					if (scrollState == SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& loadOver) {
						if (myDialog != null && myDialog.isShowing()) {
							myDialog.dismiss();
						}
						myDialog = ProgressDialog.show(ExpandActivity.this,
								"EMS", getString(R.string.loading), true, true);
						// Cleared before the thread starts so a second idle-at-bottom event during
						// the load is ignored.
						loadOver = false;
						new Thread() {
							public void run() {
								try {
									initGroupData();
									initData();
								} catch (Exception e) {

								} finally {
									// Sent from finally so loadOver is reset and the dialog
									// dismissed even when the load throws; the Handler then
									// refreshes the adapter on the main thread.
									messageListener
											.sendEmptyMessage(TASK_LOOP_COMPLETE);
								}
							}
						}.start();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Forwards the visible row range to DragListView on every scroll.
				expandableListView.setmFirstItemIndex(firstVisibleItem);
				expandableListView.setmLastItemIndex(firstVisibleItem
						+ visibleItemCount);
			}
		});
	}

	public OnClickListener titleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_button: {
				finish();
			}
				break;
			case R.id.title_button2: {
				// Edit mode is read from the button's text: bianji switches rows to show delete
				// buttons, any other text switches back; notifyDataSetChanged redraws the rows
				// with the new mode.
				if (topbtn.getText().equals(getString(R.string.bianji))) {
					isedit = true;
					adapter.notifyDataSetChanged();
					topbtn.setText(getString(R.string.wancheng));
				} else {
					isedit = false;
					adapter.notifyDataSetChanged();
					topbtn.setText(getString(R.string.bianji));
				}
			}
				break;
			}
		}
	};

	/**
	 * Group expanded by the last tap, or -1 when none is.
	 */
	int selpostion = -1;

	/**
	 * Holder of the last row bound in getGroupView; lvButtonListener reads only view ids from it,
	 * which are the same in every row because each row inflates the same layout.
	 */
	GroupHolder groupHolder = null;

	class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

		private Context context;

		public MyExpandableListViewAdapter(Context context) {
			this.context = context;
		}

		// initData fills group_list on a worker thread, so the list shows only the rows counted
		// at the last notifyDataSetChanged, which runs on the main thread.
		private int shownGroups;

		public void notifyDataSetChanged() {
			// Snapshot of the size taken on the main thread; getGroupCount returns this, not the
			// live list size.
			shownGroups = group_list.size();
			// Keeps isOpen at least as long as the shown group list, since AsyncData writes
			// isOpen[position] after a refresh.
			if (isOpen.length < shownGroups) isOpen = Arrays.copyOf(isOpen, shownGroups);
			super.notifyDataSetChanged();
		}

		public int getGroupCount() {
			return shownGroups;
		}

		public int getChildrenCount(int groupPosition) {

			// Uses the time list, which always has the same length per group as item_list2.
			return item_list.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return group_list.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {

			return item_list.get(groupPosition).get(childPosition);

		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.chaxun_group, null);
				groupHolder = new GroupHolder();
				groupHolder.txt = (TextView) convertView.findViewById(R.id.txt);
				groupHolder.txt_mail = (TextView) convertView
						.findViewById(R.id.txt_mail);
				groupHolder.expendButton = (LinearLayout) convertView
						.findViewById(R.id.expendButton);
				groupHolder.btn = (ImageView) convertView.findViewById(R.id.btn);
				groupHolder.btn_shanchu = (Button) convertView
						.findViewById(R.id.btn_shanchu);
				groupHolder.img1 = (ImageView) convertView.findViewById(R.id.img1);
				groupHolder.img2 = (ImageView) convertView.findViewById(R.id.img2);
				groupHolder.img3 = (ImageView) convertView.findViewById(R.id.img3);

				convertView.setTag(groupHolder);

			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			// Two-digit row labels: position 0 shows "01", position 8 shows "09", position 9 shows
			// "10".
			if (groupPosition < 9) {
				groupHolder.txt.setText("0" + (groupPosition + 1));
			} else {
				groupHolder.txt.setText("" + (groupPosition + 1));
			}
			groupHolder.txt_mail.setText(group_list.get(groupPosition)
					.get("mail"));
			// Type counts how many of the three images use grop_item2: "3" sets all three, "2"
			// sets img2 and img1, "1" sets only img1, and any other value sets none.
			String type = group_list.get(groupPosition).get("type").toString();
			if ("3".equals(type)) {
				groupHolder.img3.setImageResource(R.drawable.grop_item2);
				groupHolder.img2.setImageResource(R.drawable.grop_item2);
				groupHolder.img1.setImageResource(R.drawable.grop_item2);
			} else if ("2".equals(type)) {
				groupHolder.img3.setImageResource(R.drawable.grop_item1);
				groupHolder.img2.setImageResource(R.drawable.grop_item2);
				groupHolder.img1.setImageResource(R.drawable.grop_item2);
			} else if ("1".equals(type)) {
				groupHolder.img3.setImageResource(R.drawable.grop_item1);
				groupHolder.img2.setImageResource(R.drawable.grop_item1);
				groupHolder.img1.setImageResource(R.drawable.grop_item2);
			} else {
				groupHolder.img3.setImageResource(R.drawable.grop_item1);
				groupHolder.img2.setImageResource(R.drawable.grop_item1);
				groupHolder.img1.setImageResource(R.drawable.grop_item1);
			}
			// New listeners are set on every bind so a recycled row reports its current position,
			// not the one it was created for.
			groupHolder.img1.setOnClickListener(new lvButtonListener(
					groupPosition));
			groupHolder.img2.setOnClickListener(new lvButtonListener(
					groupPosition));
			groupHolder.img3.setOnClickListener(new lvButtonListener(
					groupPosition));
			groupHolder.txt.setOnClickListener(new lvButtonListener(groupPosition));
			groupHolder.txt_mail
					.setOnClickListener(new lvButtonListener(groupPosition));
			groupHolder.expendButton.setOnClickListener(new lvButtonListener(
					groupPosition));
			groupHolder.btn.setOnClickListener(new lvButtonListener(groupPosition));
			groupHolder.btn_shanchu
					.setOnClickListener(new lvButtonListener(groupPosition));
			if (isedit) {
				groupHolder.btn.setVisibility(View.GONE);
				groupHolder.btn_shanchu.setVisibility(View.VISIBLE);
			} else {
				groupHolder.btn.setVisibility(View.VISIBLE);
				groupHolder.btn_shanchu.setVisibility(View.GONE);
			}
			// "1" marks a subscribed mail and picks the chaxun_group background for the subscribe
			// button; anything else uses chaxun_child.
			String keyString = group_list.get(groupPosition).get("subscribe")
					.toString();

			if ("1".equals(keyString)) {
				groupHolder.btn.setBackgroundResource(R.drawable.chaxun_group);
			} else {
				groupHolder.btn.setBackgroundResource(R.drawable.chaxun_child);
			}
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ItemHolder itemHolder;
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.chaxun_child, null);

				itemHolder = new ItemHolder();
				itemHolder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				itemHolder.txt_con = (TextView) convertView
						.findViewById(R.id.txt_con);
				convertView.setTag(itemHolder);
			} else {

				itemHolder = (ItemHolder) convertView.getTag();
			}
			itemHolder.txt_time.setText(item_list.get(groupPosition).get(
					childPosition));
			itemHolder.txt_con.setText(item_list2.get(groupPosition).get(
					childPosition));
			// Child 0 holds the last record returned by the service and is drawn in the "new"
			// colour; all others use the "old" colours.
			if (childPosition == 0) {
				itemHolder.txt_time.setTextColor(context.getResources()
						.getColor(R.color.list_new_color_text));
				itemHolder.txt_con.setTextColor(context.getResources()
						.getColor(R.color.list_new_color_text));
			} else {
				itemHolder.txt_time.setTextColor(context.getResources()
						.getColor(R.color.list_old_time_color_text));
				itemHolder.txt_con.setTextColor(context.getResources()
						.getColor(R.color.list_old_con_color_text));
			}
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return false;
		}
	}

	class GroupHolder {
		public LinearLayout expendButton;

		public TextView txt;

		public TextView txt_mail;

		public ImageView btn;

		public Button btn_shanchu;

		public ImageView img1;

		public ImageView img2;

		public ImageView img3;

	}

	class ItemHolder {

		public TextView txt_time;

		public TextView txt_con;
	}

	class lvButtonListener implements OnClickListener {

		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// Tapping any part of the row except the two buttons toggles expansion; ids are
			// compared because every row shares them, while position comes from the constructor.
			if (vid == groupHolder.expendButton.getId()
					|| vid == groupHolder.txt.getId()
					|| vid == groupHolder.txt_mail.getId()
					|| vid == groupHolder.img1.getId()
					|| vid == groupHolder.img2.getId()
					|| vid == groupHolder.img3.getId()) {
				int tempsize = expandableListView.getExpandableListAdapter()
						.getGroupCount();
				// Collapses every other group and toggles the tapped one: with selpostion 2,
				// tapping 2 collapses it and resets to -1; tapping 4 collapses 2 and expands 4.
				for (int i = 0; i < tempsize; i++) {

					if (position != i) {
						expandableListView.collapseGroup(i);
					} else {
						if (selpostion == position) {
							expandableListView.collapseGroup(position);
							selpostion = -1;
						} else {
							expandableListView.expandGroup(position);
							selpostion = position;
						}

					}
				}
			} else if (vid == groupHolder.btn_shanchu.getId()) {
				// Deletes the mail from storage by number, then removes the row from all three
				// lists at the same index before redrawing.
				MailQueryDao mailquerydao = DaoFactory.getInstance()
						.getMailQueryDAO(ExpandActivity.this);
				mailquerydao.deleteMailQuery(group_list.get(position).get("mail")
						.toString());
				group_list.remove(position);
				// keep the child lists aligned with the group list
				item_list.remove(position);
				item_list2.remove(position);
				adapter.notifyDataSetChanged();
			} else if (vid == groupHolder.btn.getId()) {
				// Subscribe button: sends the registration for this row's mail number.
				AsyncData(group_list.get(position).get("mail").toString(),
						position);
			}

		}

	}

	/**
	 * Registers the mail for tracking notifications off the main thread, then on success shows a
	 * confirmation whose button marks the row subscribed; the position must still point to the
	 * same row when the dialog is confirmed.
	 */
	public void AsyncData(final String mail, final int position) {
		new AsyncTask<Object, Void, Head>() {

			protected Head doInBackground(Object... params) {
				Head head = new Head();
				try {
					NetHelper client = new NetHelper();
					head = new Head();

					String url = "https://shipping.example:8000/ems-report-mobile/noLogin/mailSubscribe/mailRegister";
					client.Create(url);

					/** 取出数据库中的序列号 */
					MobileUniqueIdDao uniqueIdDao = DaoFactory.getInstance()
							.getMobileUniqueIdDao(ExpandActivity.this);
					// The client id sent with the request is the unique id stored by
					// MobileUniqueIdDao.
					String unique = uniqueIdDao.FindUniqueId();
					List<NameValuePair> requestData = new ArrayList<NameValuePair>();
					requestData.add(new BasicNameValuePair("mailNum", mail));
					requestData.add(new BasicNameValuePair("sceneCode",
							"100000001"));
					requestData.add(new BasicNameValuePair("actionCode", "01"));
					requestData.add(new BasicNameValuePair("clientId", unique));
					requestData.add(new BasicNameValuePair("mobileType", "1"));

					// The head object is passed into execute and then given the returned records;
					// onPostExecute reads both its return code and this list.
					List<JSONObject> rList = client.execute(requestData, head);
					if (head != null) {
						head.setrList(rList);
					}

				} catch (Exception e) {
					// Any failure, including one in the DAO lookup, is reported as return code "1"
					// so onPostExecute shows the failure dialog.
					head.setRet("1");
					head.setErrorMsg(e.getMessage());
				}

				return head;
			}

			protected void onPostExecute(Head head) {

				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}

				// Success needs code "0" and a non-null record list; code "0" with a null list
				// only dismisses the progress dialog and shows nothing.
				if ("0".equals(head.getRet())) {
					if (head.getrList() != null) {

						new AlertDialog.Builder(ExpandActivity.this)
								.setTitle("订阅")
								.setMessage("您已订阅此邮件,系统自动会给您发送邮件轨迹变更消息")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
												// A new map replaces the row's map, copying its type
												// and setting subscribe to "1", so the redraw
												// switches the button background.
												Map<String, String> map = new HashMap<String, String>();
												map.put("mail", mail);
												map.put("subscribe", "1");
												map.put("type",
														group_list.get(position).get(
																"type"));
												group_list.set(position, map);
												adapter.notifyDataSetChanged();
												MailQueryDao mailquerydao = DaoFactory
														.getInstance()
														.getMailQueryDAO(
																ExpandActivity.this);
												mailquerydao.updateMessage(mail);
												// Safe to index here because notifyDataSetChanged
												// just above grew isOpen to the group count.
												isOpen[position] = true;
											}

										}).show();
					}
				} else {
					new AlertDialog.Builder(ExpandActivity.this)
							.setTitle("订阅")
							.setMessage("订阅邮件失败")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}

									}).show();

				}
				super.onPostExecute(head);
			}

			protected void onPreExecute() {
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				myDialog = new ProgressDialog(ExpandActivity.this, 0);
				myDialog = ProgressDialog.show(ExpandActivity.this, "EMS",
						"正在执行...", true, true);
				super.onPreExecute();
			}
		}.execute();

	}

	/**
	 * Created on the main thread during construction, so its messages are handled there and may
	 * touch views and the adapter.
	 */
	private Handler messageListener = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// End of a scroll-triggered page load: hides the dialog, allows the next load and
			// recounts groups.
			case TASK_LOOP_COMPLETE:
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				loadOver = true;
				adapter.notifyDataSetChanged();
				break;
			case TASK_LOOP_MAIL_NULL:
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				Toast.makeText(ExpandActivity.this, "没有邮件数据！", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

	};

	/**
	 * Loads the next DAO page into mailNums unless the numbers came from the intent; DAO errors
	 * are ignored and leave mailNums as it was.
	 */
	private void initGroupData() {

		try {
			if (!"1".equals(temp_jicha)) {
				mailquerydao = DaoFactory.getInstance().getMailQueryDAO(this);
				mailNums = (ArrayList<Map<String, String>>) mailquerydao
						.findMails(pageNo);
			}

		} catch (Exception e) {

		}

		// Before any scroll, a null or empty list sets result code 3 and finishes the activity.
		if ((mailNums == null || mailNums.size() == 0) && !firstmail) {

			Intent intent = new Intent();
			setResult(3, intent);
			finish();
		}
	}

	/**
	 * Queries each mail number in mailNums one by one and appends a group and its children for
	 * each number that has records; runs off the main thread and must not be run twice at once
	 * because it appends to shared lists.
	 */
	private void initData() {
		try {
			if (mailNums != null) {
				int tempsizemail = mailNums.size();
				for (int j = 0; j < tempsizemail; j++) {
					NetHelper client = new NetHelper();
					String strDnNumber = mailNums.get(j).get("mail_num");
					String subscribe = mailNums.get(j).get("subscribe");
					client.Create("https://shipping.example:8000/ems-mobile/json/API/emsquery/"
							+ strDnNumber.toUpperCase());

					List<NameValuePair> requestData = new ArrayList<NameValuePair>();
					List<JSONObject> rList = client.executeEx(requestData);

					// A mail counts only when the first record has a non-null, non-blank
					// acceptTime; otherwise it is skipped.
					if (rList != null && rList.size() > 0 && !rList.get(0).isNull("acceptTime")
							&& rList.get(0).getString("acceptTime").trim().length() != 0) {
						Map<String, String> tempresultMap = new HashMap<String, String>();
						tempresultMap.put("mail_num", strDnNumber);
						tempresultMap.put("subscribe", subscribe);
						savemailNums.add(tempresultMap);
						List<String> tmp_list = new ArrayList<String>();
						List<String> tmp_list2 = new ArrayList<String>();

						/* 判断邮件查询状态 */
						int temp = 0;

						int tempsize = rList.size();

						if (tempsize > 0) {
							// Walks the records backwards so the last record becomes child 0; for
							// records A, B, C the children are C, B, A.
							for (int i = tempsize - 1; i >= 0; --i) {
								String remark = rList.get(i).getString("remark");

								tmp_list.add(rList.get(i).getString("acceptTime"));
								tmp_list2.add(rList.get(i).getString("acceptAddress") + "  " + remark);
							}
							// Every record overwrites temp, so the type comes from the last
							// record's remark; the checks run in order, so a remark containing
							// both deliver and no_deliver falls to 2.
							for (int i = 0; i < tempsize; i++) {

								String remark = rList.get(i).getString("remark");
								if ((remark.contains(getString(R.string.deliver)) && !remark
										.contains(getString(R.string.no_deliver)))
										|| remark.contains(getString(R.string.deliverqianshou))) {
									temp = 3;
								} else if (remark
										.contains(getString(R.string.anpaituotou))
										|| remark
												.contains(getString(R.string.no_deliver))) {
									temp = 2;
								} else if (remark.contains(getString(R.string.deliver1))
										|| remark
												.contains(getString(R.string.deliver2))) {
									temp = 0;
								} else {
									temp = 1;
								}
							}
							Map<String, String> tempHashMap = new LinkedHashMap<String, String>();
							tempHashMap.put("mail", strDnNumber);
							tempHashMap.put("type", temp + "");
							tempHashMap.put("subscribe", subscribe);

							group_list.add(tempHashMap);

							item_list.add(tmp_list);

							item_list2.add(tmp_list2);

						}
					} else {
						// Only when the last number fails and no mail has ever been saved:
						// finishes with result code 5 before the first scroll, or at any time if
						// no group has been shown, and returns without saving or advancing the
						// page.
						if (j == tempsizemail - 1 && savemailNums.size() == 0) {
							if (!firstmail) {
								Intent intent = new Intent();
								setResult(5, intent);
								finish();
							}
							if (group_list == null || group_list.size() < 1) {
								Intent intent = new Intent();
								setResult(5, intent);
								finish();
							}
							return;
						}

						continue;
					}
				}
				// Saves the accumulated list, then moves to the next DAO page; intent-supplied
				// lists keep pageNo at 1.
				if (tempsizemail > 0) {
					MailQueryDao mailquerydao = DaoFactory.getInstance()
							.getMailQueryDAO(this);
					mailquerydao.saveMailQuery(savemailNums);
					if (!"1".equals(temp_jicha)) {
						pageNo = pageNo + 1;
					}
				}
			}
		} catch (Exception e) {
			// Any network or JSON error ends the activity with result code 5, even if earlier
			// numbers on the page were already added.
			Log.e("EMS", "查询邮件数据出错");
			Intent intent = new Intent();
			setResult(5, intent);
			finish();
		}
	}

	/**
	 * First load: runs initData in the background behind a progress dialog, then recounts groups
	 * on the main thread.
	 */
	private void initChildData() {
		new AsyncTask<Object, Void, Void>() {

			protected Void doInBackground(Object... params) {
				initData();
				return null;
			}

			protected void onPostExecute(Void result) {
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}

				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}

			protected void onPreExecute() {
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				} else {
					myDialog = new ProgressDialog(ExpandActivity.this, 0);

				}
				myDialog = ProgressDialog.show(ExpandActivity.this, "EMS",
						"正在查询...", true, true);
				super.onPreExecute();
			}
		}.execute();
	}

}
