/*
 * Takes an exam ticket number and sends it as a form parameter to a query service in the
 * background, then routes on the reply. When ret is "0" and the message is not the no-mail-number
 * text, the message field is read as comma-separated mail numbers. Those numbers go to
 * ExpandActivity with request code 2. Any other reply, including a failure, opens
 * QueryGaoKaoActivity instead.
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.db.dao.MobileUniqueIdDao;
import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.NetHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MailQueryGaoKaoActivity extends BaseActivity{
	public ProgressDialog myDialog = null;
	private Button queryButn;
	private Button title_button;
	private TextView zhunkaozheng;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 形成标题
		setContentView(R.layout.mail_query_gaokao);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top_bg2);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.gokaochaxun));
		title_button=(Button)findViewById(R.id.title_button);
		onInit();
	}
	
	 private void onInit(){
		queryButn=(Button)findViewById(R.id.query);
		queryButn.setOnClickListener(clickListener);
		title_button.setOnClickListener(clickListener);
		zhunkaozheng=(TextView)findViewById(R.id.zhunkaozheng);
	 }
	 private OnClickListener clickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.query:
				// Only an empty field is refused; the ticket number is sent without any length or
				// format check.
				if(zhunkaozheng.getText()==null||zhunkaozheng.getText().length()==0){
					Toast.makeText(MailQueryGaoKaoActivity.this, "请输入准考证号", 1000).show();
				}else{
					AsyncData();
				}
				
				break;
			case R.id.title_button:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){ 
		super.onActivityResult(requestCode, resultCode, intent); 
		if(requestCode == 2 && resultCode == 5){//5代表没有查询记录！
			Toast.makeText(this, "没有查询记录！", Toast.LENGTH_LONG).show();
		}
	}
	
	public void AsyncData() {
		new AsyncTask<Object, Void, Head>() {

			@Override
			protected Head doInBackground(Object... params) {
				Head head = new Head();
				try {
					NetHelper client = new NetHelper();
					head = new Head();
					String url = "https://tracking.example:8000/ems-report-mobile/noLogin/university/query"; // URL
					// Create sets the target address before execute sends the form pairs and fills
					// head from the reply.
					client.Create(url);
					MobileUniqueIdDao uniqueIdDao = DaoFactory.getInstance()
							.getMobileUniqueIdDao(MailQueryGaoKaoActivity.this);
					uniqueIdDao.FindUniqueId();
					List<NameValuePair> requestData = new ArrayList<NameValuePair>();
					requestData.add(new BasicNameValuePair("ticketNumber",zhunkaozheng.getText().toString()));
					Log.e("111111111",zhunkaozheng.getText().toString());
					List<JSONObject> rList = null;
					rList = client.execute(requestData,head);
					Log.e("rList", rList.toString());
					if (head != null) {
						head.setrList(rList);
					}
				} catch (Exception e) {
					// A failure sets ret "1", which makes onPostExecute take the
					// QueryGaoKaoActivity branch.
					head.setRet("1");
					head.setErrorMsg(e.getMessage());
				}
				return head;
			}

			/*
			 * 修改UI
			 */
			@Override
			protected void onPostExecute(Head head) {
				if (myDialog!=null&&myDialog.isShowing()) {
					myDialog.dismiss();
				}
				// Example: ret "0" with message "A,B" gives mails [A, B]. A message with no comma
				// yields a one-element list.
				if ("0".equals(head.getRet())&&!"没有邮件号".equals(head.getErrorMsg())) { // 执行成功
									ArrayList<String> mails = new ArrayList<String>();
									String[] ms =  head.getErrorMsg().split("\\,");
									for(int i =0;i<ms.length;i++){
										mails.add(ms[i]);
									}
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putStringArrayList("mailNums", mails);
									bundle.putString("flag", "1");
									intent.putExtras(bundle);
									intent.setClass(MailQueryGaoKaoActivity.this, ExpandActivity.class);
									startActivityForResult(intent, 2);
				}else{
					Intent intent = new Intent();
					intent.setClass(MailQueryGaoKaoActivity.this, QueryGaoKaoActivity.class);
					startActivity(intent);
				}
				super.onPostExecute(head);
			}

			@Override
			protected void onPreExecute() {
				if (myDialog!=null&&myDialog.isShowing()) {
					myDialog.dismiss();
				}
				myDialog = new ProgressDialog(MailQueryGaoKaoActivity.this,0);

				// The final true makes the dialog cancellable by the user; cancelling does not
				// stop the background request.
				myDialog = ProgressDialog.show(MailQueryGaoKaoActivity.this, "EMS",
						"正在执行...", true, true);
				super.onPreExecute();
			}
		}.execute();
	}
}
