/*
 * Shows the user's orders as a paged list fetched from an order-query endpoint, and lets a row
 * either open mail tracking or request cancellation. initData runs on an AsyncTask and appends
 * each successful page to listItems, which the inner adapter renders by position. Scrolling to the
 * last row calls initData again while loadOver is true. A row with mail numbers opens
 * ExpandActivity; otherwise, for eligible statuses, a confirmation dialog calls orderCancel, which
 * on success clears the list and reloads from page 1. listItems, page, loadOver and myDialog are
 * shared by the tasks, the listeners and the adapter, all touched on the UI thread except the page
 * read in doInBackground.
 */
package com.cn.quaroro.ems;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.NetHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单查询.
 */
public class MyOrderQueryExpandActivity extends BaseActivity {
	
	private ListView listView;	
	private LayoutInflater layoutInflater;
	private MyOrderQueryListViewAdapter adapter;
	
	/**
	 * Each map is one row with keys orderqueryordernum, emsOutOrderNo, orderqueryordertime,
	 * emsNos, orderquerymailnum and orderqueryorderstatus. The adapter and the click handler both
	 * index it by list position, so its order is the display order.
	 */
	private List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();	
	
	/**
	 * Next page number to request; it advances only after a successful non-empty page and is reset
	 * to 1 after a successful cancellation.
	 */
	private int page = 1;	
	//请求对话框
	public ProgressDialog myDialog = null;
	
	/**
	 * True while more pages may exist; set false when a successful response carries no records,
	 * which stops further scroll-triggered loads.
	 */
	private boolean loadOver = true;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, and its layout is set
		// only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.myorderquery_list);
		this.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.top_bg2);
		Button title_button = (Button) findViewById(R.id.title_button);
		title_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				MyOrderQueryExpandActivity.this.finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.dingdan));		
		listView = (ListView) findViewById(R.id.myorderqueryexpendlist);
		adapter = new MyOrderQueryListViewAdapter(this);
		listView.setAdapter(adapter);
		// Loads page 1; later pages come only from the scroll listener.
		this.initData();
		listView.setOnScrollListener(listViewListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps directly onto listItems because the adapter's count is the
				// list size.
				final String orderNo = listItems.get(position).get("orderqueryordernum").toString();
				final String emsOutOrderNo = listItems.get(position).get("emsOutOrderNo").toString();
				final String orderStatus = listItems.get(position).get("orderqueryorderstatus").toString();
				// Rows that already have mail numbers open tracking instead of offering
				// cancellation.
				if (listItems.get(position).get("emsNos") != null&&listItems.get(position).get("emsNos").toString().trim().length() != 0) {
					String emsNos= listItems.get(position).get("emsNos").toString();
					ArrayList<String> mails = new ArrayList<String>();
					// "A,B" becomes ["A","B"]; a value without a comma becomes a one-element list.
					if(emsNos.indexOf(",") != -1){
						String [] t = emsNos.split(",");
						for(int i=0;i<t.length;i++){
							mails.add(t[i]);
						}
					}else{
						mails.add(emsNos);
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("mailNums", mails);
					bundle.putString("flag", "1");
					intent.putExtras(bundle);
					intent.setClass(MyOrderQueryExpandActivity.this, ExpandActivity.class);
					startActivity(intent);
				}else if(!("撤单".equals(orderStatus))&&!("下单成功".equals(orderStatus))&&!("下单失败".equals(orderStatus))){
					AlertDialog.Builder builder = new AlertDialog.Builder(MyOrderQueryExpandActivity.this);
					builder.setTitle("撤单");
					builder.setMessage("您确定要进行撤单操作吗?");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// orderCancel runs only from the positive button; the negative
									// button just closes the dialog.
									MyOrderQueryExpandActivity.this.orderCancel(orderNo,emsOutOrderNo);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}		
		});
	}
	/**
	 * 撤单请求.
	 */
	public void orderCancel(final String orderNo,final String emsOutOrderNo) {
		// doInBackground runs the network call off the UI thread; onPreExecute and onPostExecute
		// run on the UI thread and own the progress dialog.
		AsyncTask<Object, Void, Head> task = new AsyncTask<Object, Void, Head>() {
			@Override
			protected Head doInBackground(Object... params) {
				Head head = new Head();				
				try {				
					NetHelper client = new NetHelper();
					client.Create("https://api.example:8000/mobile/json/API/ordercancel");
	        		List<NameValuePair> requestData = new ArrayList<NameValuePair>();	            		
	        		requestData.add(new BasicNameValuePair("logName",Global.LOG_NAME));
	        		requestData.add(new BasicNameValuePair("orderNo",orderNo));
	        		requestData.add(new BasicNameValuePair("emsOutOrderNo",emsOutOrderNo));	        		
	        		requestData.add(new BasicNameValuePair("accessId",Global.M_ACCESSID));
	        		// execute fills head's return code and error message and returns the record
	        		// list, which is stored on head for onPostExecute.
	        		List<JSONObject> rList = client.execute(requestData, head);	        		
	        		if(head!=null)
	        			head.setrList(rList);	     
				} catch (Exception ex) {
					// Any failure becomes return code "1" with the exception message, so
					// onPostExecute shows it in a toast rather than crashing.
					head.setRet("1");
					head.setErrorMsg(ex.getMessage());
				}
				return head;
			}

			protected void onPostExecute(Head head) {				
				//关闭进度框
            	if (myDialog != null && myDialog.isShowing())
            		myDialog.dismiss();
				if("0".equals(head.getRet())){
					Toast.makeText(MyOrderQueryExpandActivity.this, "撤单成功",
							Toast.LENGTH_LONG).show();
					// After a successful cancel the whole list is rebuilt: clear, notify so the
					// ListView never indexes stale rows, reset page and loadOver, then fetch page
					// 1 again so the new status appears.
					listItems.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					loadOver = true;
					initData();
				}else{
					Toast.makeText(MyOrderQueryExpandActivity.this, head.getErrorMsg(),
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(head);
			}

			protected void onPreExecute() {
				if (myDialog != null && myDialog.isShowing())
					myDialog.dismiss();
				myDialog = new ProgressDialog(MyOrderQueryExpandActivity.this, 0);				
				// The dialog is cancelable, so the user can dismiss it; nothing here cancels the
				// running task.
				myDialog = ProgressDialog.show(
						MyOrderQueryExpandActivity.this, "EMS", "正在撤单...", true, true);
				super.onPreExecute();
			}
    	};
    	task.execute();
	}	
	
	/**
	 * 我的订单查询.
	 */
	public void initData() {
		AsyncTask<Object, Void, Head> task = new AsyncTask<Object, Void, Head>() {
			@Override
			protected Head doInBackground(Object... params) {
				Head head = new Head();				
				try {	
					NetHelper client = new NetHelper();
					client.Create("https://api.example:8000/mobile/json/API/orderquery");
	        		List<NameValuePair> requestData = new ArrayList<NameValuePair>();	            		
	        		requestData.add(new BasicNameValuePair("logName",Global.LOG_NAME));
	        		// page is read when the request is built, so it must be advanced only after
	        		// the previous page has been appended.
	        		requestData.add(new BasicNameValuePair("page",String.valueOf(page)));
	        		requestData.add(new BasicNameValuePair("accessId",Global.M_ACCESSID));
	        		List<JSONObject> rList = client.execute(requestData, head);	        		
	        		if(head!=null)
	        			head.setrList(rList);	        		
				} catch (Exception ex) {
					head.setRet("1");
					head.setErrorMsg(ex.getMessage());
				}
				return head;
			}

			protected void onPostExecute(Head head) {				
				//关闭进度框
            	if (myDialog != null && myDialog.isShowing())
            		myDialog.dismiss();
        		// A successful but empty page marks the end of data: loadOver turns false, page
        		// stays put and the list is left unchanged.
        		if("0".equals(head.getRet()) && (head.getrList()==null || head.getrList().size()==0)){
        			loadOver = false;
        			return;        			
        		}
				if("0".equals(head.getRet())){
					for(int i=0;i<head.getrList().size();i++){
						try {
							Map<String, String> itemList = new LinkedHashMap<String, String>();
							// getString throws JSONException when a key is missing, so a record
							// lacking any of these fields is dropped by the catch below.
							itemList.put("orderqueryordernum", head.getrList().get(i).getString("orderNo"));
							itemList.put("emsOutOrderNo", head.getrList().get(i).getString("emsOutOrderNo"));
							itemList.put("orderqueryordertime", head.getrList().get(i).getString("reqDate"));
							String emsNos = head.getrList().get(i).getString("emsNos");							
							String orderquerymailnum  = "";
							if(emsNos != null&&emsNos.trim().length() != 0){
								if(emsNos.indexOf(",") != -1){
									String [] temp = emsNos.split(",");
									// Several numbers are summarised as the first one plus a
									// count, e.g. "A,B,C" shows as "A等3个"; the full emsNos string
									// is still stored for the click handler.
									orderquerymailnum = temp[0]+"等"+temp.length+"个";
								}else{
									orderquerymailnum  = emsNos;
								}
							}							
							itemList.put("emsNos", emsNos);
							itemList.put("orderquerymailnum", orderquerymailnum);
							itemList.put("orderqueryorderstatus", head.getrList().get(i).getString("state"));
							listItems.add(itemList);
						} catch (JSONException e) {
							// 跳过解析失败的记录
						}						
					}
					adapter.notifyDataSetChanged();
					// Advancing only on success means a failed page is requested again on the next
					// scroll.
					page++;
				}else{
					Toast.makeText(MyOrderQueryExpandActivity.this, head.getErrorMsg(),
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(head);
			}

			protected void onPreExecute() {
				if (myDialog != null && myDialog.isShowing())
					myDialog.dismiss();
				myDialog = new ProgressDialog(MyOrderQueryExpandActivity.this, 0);				
				myDialog = ProgressDialog.show(
						MyOrderQueryExpandActivity.this, "EMS", "正在查询订单...", true, true);
				super.onPreExecute();
			}
    	};
    	task.execute();
	}
	
	/**
	 * 滚动事件监听
	 */    
	private AbsListView.OnScrollListener listViewListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires once scrolling stops with the final row visible; with 10 rows, getCount is 10
			// and the last visible position must be 9.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& (view.getLastVisiblePosition() == (view.getCount() - 1))) {
				
				if (loadOver) {									
					//开始读取下一页数据
					MyOrderQueryExpandActivity.this.initData();
					return;					
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};	
	
	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			v.getId();
		}
	}
	
	
	/****************Adapter*********************/
	class MyOrderQueryListViewAdapter  extends BaseAdapter{
		
		/**
		 * Stores the inflater in the outer activity's field, which getView uses to inflate rows.
		 */
		public MyOrderQueryListViewAdapter(Context context) {
			//定义一个LayoutInflater建议为构造器参数，LayoutInflater.from(context)。这个方法可以根据上下文关系取得xml并转为View对象
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Count follows listItems, so every change to that list must be followed by
			// notifyDataSetChanged.
			return listItems.size();
		}
		
		/*
		 * 获取数据集中与指定索引对应的数据项,position参数指数据项，position值从0开始
		 * */
		@Override
		public Object getItem(int position) {
			//我们不需要这种方式，就直接返回null了
			return null;
		}
		/*
		* 获取指定行对应的ID,position参数指数据项，position值从0开始
		* */
		@Override
		public long getItemId(int position) {

			return 0;
		}
		/*
		* 获取视图，position参数指数据项，position值从0开始，convertView参数： 旧视图，在之前显示的视图，现在回收利用
		* 返回的View对象即为position位置的数据项视图
		* */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored as the view's tag so findViewById runs only when a row is
			// first inflated.
			ListItemView row = null;

			//一般都会进行convertView的判断，convertView不为null时，表示可以对converView重用。
			if (convertView == null) {

				row = new ListItemView();

				convertView = layoutInflater.inflate(R.layout.myorderquery_group, null);
				row.orderqueryordernum = (TextView) convertView.findViewById(R.id.orderqueryordernum);
				row.orderqueryordertime = (TextView) convertView.findViewById(R.id.orderqueryordertime);
				row.orderquerydisplaymailnumarea = (LinearLayout)convertView.findViewById(R.id.orderquerydisplaymailnumarea);
				row.orderquerymailnum = (TextView) convertView.findViewById(R.id.orderquerymailnum);
				row.orderqueryorderstatus = (TextView) convertView.findViewById(R.id.orderqueryorderstatus);
				//setTag(),将一个任意的对象跟视图Veiw相关联
				convertView.setTag(row);
			} else {
				//getTag(),取出与当前视图相关联的Object对象。当相关联的不止一个对象时，建议使用setTag(int,Object) 
				row = (ListItemView) convertView.getTag();
			}

			Map<String, String> listItem = listItems.get(position);
			
			if (listItem != null) {				
				row.orderqueryordernum.setText(listItems.get(position).get("orderqueryordernum").toString());
				row.orderqueryordertime.setText(listItems.get(position).get("orderqueryordertime").toString());
				// Rows are recycled, so both branches set the area's visibility; a blank summary
				// hides it.
				if (listItems.get(position).get("orderquerymailnum").toString().trim().length() == 0) {
					row.orderquerydisplaymailnumarea.setVisibility(View.GONE);
				} else {
					row.orderquerymailnum.setText(listItems.get(position).get("orderquerymailnum").toString());
					row.orderquerydisplaymailnumarea.setVisibility(View.VISIBLE);
				}
				String str = listItems.get(position).get("orderqueryorderstatus").toString();
				
				// The raw status "撤单" is shown as "已撤单"; every other status is shown as received.
				if("撤单".equals(str)){
					row.orderqueryorderstatus.setText("已撤单");
				}else{
					row.orderqueryorderstatus.setText(str);
				}
			}
			return convertView;
		}
	}	
	
	/**
	 * Holder for one row's views, stored as the row's tag in getView.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView orderqueryordernum;
		public TextView orderqueryordertime;
		public LinearLayout orderquerydisplaymailnumarea;
		public TextView orderquerymailnum;
		public TextView orderqueryorderstatus;
	}	
}
