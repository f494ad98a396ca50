/*
 * Shows stored messages for one mail number, taken from the "mailNum" intent extra, reading them
 * page by page from the local MessageDao. onResume resets pageNo and loadOver, clears mylist and
 * loads the first page; the scroll listener loads later pages once the last row is visible. mylist
 * is the SimpleAdapter's backing list, so loadData appends to it and the adapter is refreshed
 * afterwards. Scroll loads post loadData to the UI thread, then send CLOSE_DIA, whose handler
 * closes the progress dialog and refreshes the list.
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.db.dao.MessageDao;
import com.cn.quaroro.ems.tools.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDetailActivity extends BaseActivity {
	// 请求对话框
	public ProgressDialog myDialog = null;
	private Button title_button;
	private TextView tvTitle = null;
	private ListView mListView = null;
	private ArrayList<HashMap<String, Object>> mylist = null;
	private String mailNum;

	private MessageDao messageDao = null;

	// 页数
	private int pageNo = 1;
	private SimpleAdapter mSchedule = null;
	// 关闭对话框
	public static final int CLOSE_DIA = 0;

	private boolean loadOver = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.newsdetail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top_bg2);

		// The launching intent must carry a "mailNum" extra.
		mailNum = getIntent().getExtras().get("mailNum").toString();

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(mailNum);
		title_button = (Button) findViewById(R.id.title_button);
		title_button.setOnClickListener(clickListener);

		// 消息列表
		mListView = (ListView) findViewById(R.id.homeNewslistView);
		mylist = new ArrayList<HashMap<String, Object>>();
		// Only the revceive_date and context keys are bound to views; the "num" value built in
		// loadData is not shown.
		mSchedule = new SimpleAdapter(this, mylist, R.layout.newsdetail_item,
				new String[] { "revceive_date", "context" }, new int[] {
						R.id.newsDate, R.id.newsContext });
		mListView.setAdapter(mSchedule);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动停止时,才开始加载，如果惯性滑动，不进行加载
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (view.getLastVisiblePosition() == (view.getCount() - 1))) {

					// 是否已经全部读取完
					if (loadOver) {
						// 开始读取下一页数据
						if (myDialog != null && myDialog.isShowing())
							myDialog.dismiss();
						myDialog = ProgressDialog.show(
								NewsDetailActivity.this, "EMS",
								getString(R.string.loading), true, true);
						// loadData is posted to the UI thread and CLOSE_DIA is then queued to a
						// handler on the same main looper, so the dialog closes and the list
						// refreshes only after the page has been appended.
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
									messageListener.sendEmptyMessage(CLOSE_DIA);
								}
							}

						}.start();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resetting here rebuilds the list from page 1 on every resume, including the first one
		// right after onCreate.
		pageNo = 1;
		loadOver = true;
		mylist.clear();
		loadData();
		mSchedule.notifyDataSetChanged();
	}

	private void loadData() {
		try {
			messageDao = DaoFactory.getInstance().getMessageDao(
					NewsDetailActivity.this);

			List<Map<String, Object>> rList = messageDao.queryMessage(mailNum,
					pageNo);

			// An empty or missing page ends paging: loadOver turns false and pageNo stays
			// unchanged.
			if (rList == null || rList.size() == 0) {
				loadOver = false;
				return;
			}

			HashMap<String, Object> tempHashMap = null;

			int tempSize = rList.size();
			Log.e("tempSize", String.valueOf(tempSize));
			for (int i = 0; i < tempSize; i++) {
				tempHashMap = new HashMap<String, Object>();
				// Running row number assuming 10 rows per page: pageNo 2 and i 0 give 11.
				tempHashMap.put("num", "" + ((pageNo - 1) * 10 + 1 + i));

				// 邮件状态+执行对象
				tempHashMap
						.put("context",
								(rList.get(i).get("context") == null ? ""
										: rList.get(i).get("context")
												.toString())
										+ " "
										+ (rList.get(i).get("action") == null ? ""
												: rList.get(i).get("action")
														.toString()));

				tempHashMap.put("revceive_date", rList.get(i)
						.get("revceive_date") == null ? "" : rList.get(i)
						.get("revceive_date").toString());

				mylist.add(tempHashMap);
			}

			// 记录当前处理到的页码
			pageNo++;
		} catch (Exception ex) {
			// 查询失败时忽略
		}
	}

	// 消息队列
	private Handler messageListener = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 关闭对话框
			case CLOSE_DIA:
				if (myDialog != null && myDialog.isShowing())
					myDialog.dismiss();
				mSchedule.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	// 事件监听
	private Button.OnClickListener clickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the title button is handled, and it closes the screen.
			switch (v.getId()) {
			case R.id.title_button:
				finish();
				break;
			}
		}
	};

}
