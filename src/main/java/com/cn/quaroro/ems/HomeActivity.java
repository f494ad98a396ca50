/*
 * Shows a paged list of locally stored messages and, each time the screen resumes, fetches newer
 * messages from the server. AsyncData sends the device's unique id and the highest known message
 * sid in the background. onPostExecute then parses each returned record, saves it through
 * MessageDao and rebuilds the list from page one. loadData appends one page from
 * MessageDao.groupMessage into mylist, which backs the SimpleAdapter. Scrolling to the last row
 * loads the next page, and a long press deletes a message and rebuilds the list. pageNo, loadOver
 * and mylist are shared by these paths and are reset together on every rebuild.
 */
package com.cn.quaroro.ems;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.db.dao.MessageDao;
import com.cn.quaroro.ems.db.dao.MobileUniqueIdDao;
import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.NetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 新闻列表 
 */
public class HomeActivity extends BaseActivity {
	private ListView mListView = null;
	/**
	 * Backing list of mSchedule. It is changed only on the main thread and must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> mylist = null;
	public ProgressDialog myDialog = null;
	private SimpleAdapter mSchedule = null;
	private MessageDao messageDao = null;
	/**
	 * Persists maxSid across launches; see AsyncData.
	 */
	private SharedPreferences sp;
	/**
	 * Next page to ask groupMessage for. Starts at 1 and advances only after a non-empty page.
	 */
	private int pageNo = 1;
	private boolean loadOver = true;// 是否还有更多数据可加载，列表中没有更多则不允许再加载

	// 消息接收器
	private Handler messageListener = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 is sent by the scroll loader. Both it and the posted loadData runnable go
			// through the main looper queue, so the refresh runs after the rows are added.
			switch (msg.what) {
			case 0:// 加载完成
				if (myDialog != null && myDialog.isShowing())
					myDialog.dismiss();
				mSchedule.notifyDataSetChanged();
				break;
			}
		}

	};

	/**
	 * Runs a server sync every time the screen returns to the foreground, which also rebuilds the
	 * list.
	 */
	protected void onResume() {
		super.onResume();
		AsyncData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Any exception is swallowed. mylist keeps whatever rows were added, and pageNo is not
		// advanced.
		try {
			
			messageDao = DaoFactory.getInstance().getMessageDao(this);
			List<Map<String, Object>> rList = messageDao.groupMessage(pageNo);
			if (rList == null || rList.size() == 0) {
				loadOver = false;
			} else {
				int tempSize = rList.size();
				for (int i = 0; i < tempSize; i++) {
					HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
					// Row number assumes ten rows per page: pageNo 2, i 0 gives "11".
					tempHashMap.put("num", ((pageNo - 1) * 10 + 1 + i) + "");
					// title holds the stored mailNum value. The click and delete handlers later
					// read it back as the row's key.
					tempHashMap.put("title", rList.get(i).get("mailNum")==null?"":rList.get(i).get("mailNum").toString());
					tempHashMap.put("context", rList.get(i).get("context")==null?"":rList.get(i).get("context").toString());
					tempHashMap.put("revceive_date", rList.get(i).get("revceive_date")==null?"":rList.get(i).get("revceive_date").toString());
					mylist.add(tempHashMap);
				}
				pageNo++;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the preferences file that holds maxSid.
		sp=this.getSharedPreferences("mobclick_agent_header_com.cn.quaroro.ems", MODE_PRIVATE);
		this.setContentView(R.layout.news);
		mListView = (ListView) findViewById(R.id.homeNewslistView);

		mylist = new ArrayList<HashMap<String, Object>>();
		// Only title, date and context are shown; num is stored in the row but not bound to a
		// view.
		mSchedule = new SimpleAdapter(this, mylist, R.layout.news_item, new String[] { "title", "revceive_date", "context" },
				new int[] { R.id.newsTitle, R.id.newsDate, R.id.newsContext });

		mListView.setAdapter(mSchedule);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the row's title (its mailNum value) to NewsDetailActivity under the
				// "mailNum" extra.
				String newsurl = mylist.get(position).get("title").toString();
				Intent intent = new Intent();
				intent.putExtra("mailNum", newsurl);
				intent.setClass(HomeActivity.this, NewsDetailActivity.class);
				startActivity(intent);
			}
		});

		// 监听滚动显示到最后一行时加载下一页数据---------------------------------------------------------
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断滚动到最底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// An empty page sets loadOver to false, which stops further scroll loads
						// until the list is rebuilt.
						if (loadOver) {
							if (myDialog != null && myDialog.isShowing())
								myDialog.dismiss();
							myDialog = ProgressDialog.show(HomeActivity.this, "EMS", getString(R.string.loading), true, true);
							new Thread() {
								public void run() {
									try {
										// the list's adapter is read on the main thread, so it is filled there
										runOnUiThread(new Runnable() {
											public void run() {
												loadData();
											}
										});
									} catch (Exception e) {

									} finally {
										// Sent in finally so the dialog is dismissed even if
										// posting the load fails.
										messageListener.sendEmptyMessage(0);
									}
								}
							}.start();
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		
		//实现listview长按事件
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			// Deletes by the row's title. The list is then rebuilt from page one synchronously on
			// the main thread. Returning true consumes the press so the item click does not also
			// fire.
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(HomeActivity.this).setTitle("提示：")
				 .setMessage("确定要删除本条消息吗？")
				 .setIcon(R.drawable.ic_launcher)
						// 设置图标
				 .setNegativeButton("取消", null)
				 .setPositiveButton("确定",new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
						 // 删除
						 String newsurl = mylist.get(position).get("title").toString();
						 messageDao.deleteOneMessage(newsurl);
						// 刷新
						 pageNo = 1;
						 loadOver = true;
						 mylist.clear();
						 loadData();
						 mSchedule.notifyDataSetChanged();
					 }
				 }).create().show();
				return true;
			}
		});

	}

	public void AsyncData() {
		final AsyncTask<Object, Void, Head> asyncTask = new AsyncTask<Object, Void, Head>() {
			@Override
			protected Head doInBackground(Object... params) {
				Head head = new Head();
				try {
					NetHelper client = new NetHelper();
					head = new Head();
					String url = Global.JSON_SERVER_URL_IMAGE + Global.URL_NEWS;
					client.Create(url);
					Log.e("url", url);
					MobileUniqueIdDao uniqueIdDao = DaoFactory
							.getInstance().getMobileUniqueIdDao(HomeActivity.this);
					// A null unique id is sent as an empty string (see below).
					String unique = uniqueIdDao.FindUniqueId();// 唯一码
					MessageDao messageDao = DaoFactory.getInstance()
							.getMessageDao(HomeActivity.this);
					String strId = messageDao.idMessage();
					try{
						int maxSid=sp.getInt("maxSid", -1);
						// Example: table max "5" and stored maxSid 8 sends "8"; table max "12" and
						// maxSid 8 stores and sends "12". The value sent therefore never drops
						// below the highest sid seen before, even if the table's maximum falls.
						if (Integer.parseInt(strId) < maxSid) {
							strId = maxSid+"";// 传给后台的参数,消息表中最大sid值
						} else {
							SharedPreferences.Editor editor=sp.edit();
							editor.putInt("maxSid", Integer.parseInt(strId)).commit();
						}
					} catch (Exception e) {
						// If strId cannot be parsed, maxSid is reset to 0 but strId is still sent
						// unchanged.
						SharedPreferences.Editor editor=sp.edit();
						editor.putInt("maxSid", 0).commit();
						Log.e("HomeActivity", sp.getInt("maxSid", -1)+"");
					}
					List<NameValuePair> requestData = new ArrayList<NameValuePair>();
					if (unique == null) {
						unique = "";
					}
					requestData
							.add(new BasicNameValuePair("clientId", unique));// 唯一码
					requestData.add(new BasicNameValuePair("sid", strId));// 消息表中最大sid值
					// execute fills head with the return code and error text and returns the data
					// rows.
					List<JSONObject> rList = client.execute(requestData, head);
					if (head != null) {
						head.setrList(rList);
					}
				} catch (Exception e) {
					// head was created before the try block, so it is not null here. Setting ret
					// to "1" makes onPostExecute show the failure toast.
					head.setRet("1");
					head.setErrorMsg(e.getMessage());
				}
				return head;
			}

			protected void onPostExecute(Head head) {
				
				if (myDialog != null && myDialog.isShowing())
					myDialog.dismiss();
				// Only ret "0" counts as success; any other value shows the toast.
				if ("0".equals(head.getRet())) {
					if (head.getrList() != null) {
						MessageDao messageDao = DaoFactory.getInstance().getMessageDao(HomeActivity.this);
						for (int i = 0; i < head.getrList().size(); i++) {
							try {
								// CONTEXT is expected to hold "type|json". split takes a regex, so
								// the pipe is escaped. For example, "1|{...}" gives type "1" and
								// the JSON text.
								String[] tempData = (head.getrList().get(i).get("CONTEXT").toString()).split("\\|");
								JSONObject jsonObject = new JSONObject(tempData[1]);
								Map<String, String> result = new HashMap<String, String>();
								result.put("id", head.getrList().get(i).getString("SID"));
								result.put("type", tempData[0]);
								Iterator<String> iterator = jsonObject.keys();
								/*
								 *  1代表消息信息，2代表邮件公告
								 */
								if("1".equals(tempData[0])){
									result.put("mailNum", "消息");
								}else if("2".equals(tempData[0])){
									result.put("mailNum", "公告");
								}
								while (iterator.hasNext()) {
									String key = iterator.next();
									String value;
									// JSON nulls are stored as empty strings.
									if (jsonObject.isNull(key)) {
										value = "";
									} else {
										value = jsonObject.getString(key);
									}
									result.put(key, value);
								}
								messageDao.saveMessage(result);
							} catch (JSONException e) {
								// A record that fails to parse is logged and skipped; the
								// remaining records are still saved.
								Log.e("EMS", e.getMessage());
							}
						}
					}
				} else {
					// 数据获取失败--------------------------------------------------------------------
					Toast.makeText(HomeActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
				}
				// The list is rebuilt from page one whether or not the sync succeeded.
				pageNo = 1;
				loadOver = true;
				mylist.clear();
				loadData();
				mSchedule.notifyDataSetChanged();
				super.onPostExecute(head);
			}

			@Override
			protected void onPreExecute() {
				// Dismisses any dialog still showing so only one is visible. The new one can be
				// cancelled by the user.
				if (myDialog != null && myDialog.isShowing())
					myDialog.dismiss();
				myDialog = new ProgressDialog(HomeActivity.this, ProgressDialog.STYLE_SPINNER);
				myDialog = ProgressDialog.show(HomeActivity.this, "EMS", "正在执行...", true, true);
				super.onPreExecute();
			}

		};
		asyncTask.execute();
	}

}
