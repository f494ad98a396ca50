/*
 * Lets the user build a list of up to ten mail-number rows and send them to ExpandActivity for
 * lookup. Rows are typed by hand or filled from a barcode scan. Each row is an inflated
 * youjian_item layout held both in lineList and as a child of youjianliebiao_line, so every add or
 * remove touches both. A scan containing '|' sets dingyue and keeps its parts in maildingyue. The
 * next valid query then shows a confirmation dialog and runs AsyncData, which posts a subscription
 * in the background before opening ExpandActivity with request code 2.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.db.dao.MobileUniqueIdDao;
import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.NetHelper;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MailQueryActivity extends BaseActivity {
	public ProgressDialog myDialog = null;
	private SimpleAdapter mSchedule = null;
	private LinearLayout youjianliebiao_line = null;
	private Button queryButn;
	private Button gaokaoquery;
	private Button title_button;
	private Button add_mail;
	private Button scan_butt;
	/**
	 * Set only when a '|' scan adds a new row; queryMail clears it, so only the first valid query
	 * after such a scan sends a subscription.
	 */
	private boolean dingyue = false;
	/**
	 * Parts of the last '|' scan; AsyncData reads elements 0, 1 and 2 from it when building the
	 * subscription body.
	 */
	String[] maildingyue;
	/**
	 * Rows in display order; index i here matches child i of youjianliebiao_line, which the
	 * positional insert in addyoujian relies on.
	 */
	private List<LinearLayout> lineList = new ArrayList<LinearLayout>();
	public static final int TASK_LOOP_COMPLETE = 0;
	public static final int TASK_LOOP_NOMESSAGE = 1;
	private Handler messageListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TASK_LOOP_COMPLETE:
				if (myDialog!=null&&myDialog.isShowing()) {
					myDialog.dismiss();
				}
				mSchedule.notifyDataSetChanged();
				break;
			case TASK_LOOP_NOMESSAGE:
				if (myDialog!=null&&myDialog.isShowing()) {
					myDialog.dismiss();
				}
				Toast.makeText(MailQueryActivity.this, "没有邮件数据！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * One listener serves the screen's buttons and every row's delete button, dispatched on view
	 * id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The camera area and the scan button both open CaptureActivity with request code 1;
			// onActivityResult treats result code 1 as a finished scan.
			case R.id.camera: {
				Intent openCameraIntent = new Intent(MailQueryActivity.this,
						CaptureActivity.class);
				startActivityForResult(openCameraIntent, 1);
			}
				break;
			case R.id.scan_butt: {
				Intent openCameraIntent1 = new Intent(MailQueryActivity.this,
						CaptureActivity.class);
				startActivityForResult(openCameraIntent1, 1);
			}
				break;
			case R.id.add_mail: {
				boolean sameMail=false;
				// Compares every pair of rows by text, so two blank rows also count as equal. The
				// inner break leaves only the inner loop, but the flag stays set. For example,
				// rows "A", "", "A" set sameMail and block adding.
				for (int i = 0; lineList != null && i < lineList.size(); i++) {
					EditText editTextmail = (EditText) lineList.get(i).findViewById(R.id.mail_num);
					for(int j=0;j<lineList.size();j++){
						EditText editTextmails = (EditText) lineList.get(j).findViewById(R.id.mail_num);
						if(i!=j&&editTextmail.getText().toString().equals(editTextmails.getText().toString())){
							sameMail=true;
							break;
						}
					}
				}
				if(sameMail){
					Toast.makeText(MailQueryActivity.this, getString(R.string.same_hint), 1000).show();
				}else{
					addyoujian(null);
				}
				}
				break;
			// Same pairwise check as for adding, so a query is refused while any two rows hold the
			// same text.
			case R.id.query: {
				boolean sameMail=false;
				for (int i = 0; lineList != null && i < lineList.size(); i++) {
					EditText editTextmail = (EditText) lineList.get(i).findViewById(R.id.mail_num);
					for(int j=0;j<lineList.size();j++){
						EditText editTextmails = (EditText) lineList.get(j).findViewById(R.id.mail_num);
						if(i!=j&&editTextmail.getText().toString().equals(editTextmails.getText().toString())){
							sameMail=true;
							break;
						}
					}
				}
				if(sameMail){
					Toast.makeText(MailQueryActivity.this, getString(R.string.same_hint), 1000).show();
				}else{
					queryMail();
				}
				
			}
				break;
			case R.id.gaokaoquery: {
				Intent intentgaokao = new Intent(MailQueryActivity.this,
						MailQueryGaoKaoActivity.class);
				startActivity(intentgaokao);
			}
				break;
			case R.id.title_button:
				finish();
				break;
			// The row is taken as the delete button's third ancestor and removed from both
			// lineList and the container, keeping their indexes matched.
			case R.id.shanchu_mail:
				lineList.remove(v.getParent().getParent().getParent());
				youjianliebiao_line.removeView((View) v.getParent().getParent()
						.getParent());
				break;
			}
		}
	};

	// onActivityResult方法得到二维码
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){ 
		super.onActivityResult(requestCode, resultCode, intent); 
		// A scan containing '|' is split. Element 0 is the mail number, and the parts are kept in
		// maildingyue for the subscription request; a plain scan leaves them as they are. For
		// example, "A|B|C" gives mail A, sceneCode B and actionCode C.
		if(resultCode == 1){
		String strDnNumber = intent.getExtras().getString("txtResult");
		String[] scanned = strDnNumber.split("\\|");
		if(scanned.length>1){
			maildingyue = scanned;
			boolean sameMail=false;
			// Blank rows are first dropped from both lists, and i-- keeps the index on the row
			// that shifted into place. Any row whose text equals the scanned number marks a
			// duplicate.
			for (int i = 0; lineList != null && i < lineList.size(); i++) {
				EditText editTextmails = (EditText) lineList.get(i).findViewById(R.id.mail_num);
				if(editTextmails==null||"".equals(editTextmails.getText().toString())){
					youjianliebiao_line.removeView(lineList.get(i));
					lineList.remove(i--);
				}
				if(maildingyue[0].equals(editTextmails.getText().toString())){
					sameMail=true;
				}
			}
			if(sameMail){
				Toast.makeText(MailQueryActivity.this, getString(R.string.same_mail_hint), 1000).show();
			}else{
				// A duplicate scan leaves dingyue as it was; only a newly added subscription row
				// sets it.
				addyoujian(maildingyue[0]);
				dingyue = true;
			}
		}else{
			// A scan without '|' is treated as a bare mail number and never sets dingyue.
			boolean sameMail=false;
			for (int i = 0; lineList != null && i < lineList.size(); i++) {
				EditText editTextmails = (EditText) lineList.get(i).findViewById(R.id.mail_num);
				if(editTextmails==null||"".equals(editTextmails.getText().toString())){
					youjianliebiao_line.removeView(lineList.get(i));
					lineList.remove(i--);
				}
				if(strDnNumber.equals(editTextmails.getText().toString())){
					sameMail=true;
				}
			}
			if(sameMail){
				Toast.makeText(MailQueryActivity.this, getString(R.string.same_mail_hint), 1000).show();
			}else{
				addyoujian(strDnNumber);
			}
		}
		}else if(requestCode == 2 && resultCode == 5){//5代表没有查询记录！
			Toast.makeText(this, "没有查询记录！", Toast.LENGTH_LONG).show();
		}
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 形成标题
		setContentView(R.layout.mail_query);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top_bg2);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.mail_query_top));
		title_button = (Button) findViewById(R.id.title_button);
		youjianliebiao_line = (LinearLayout) findViewById(R.id.youjianliebiao_line);
		add_mail = (Button) findViewById(R.id.add_mail);
		scan_butt = (Button) findViewById(R.id.scan_butt);
		onInit();
	}

	/**
	 * Wires the listeners and empties the row container; lineList starts empty, so the first add
	 * or scan creates the first row.
	 */
	private void onInit() {
		LinearLayout camera = (LinearLayout) findViewById(R.id.camera);
		camera.setOnClickListener(clickListener);
		queryButn = (Button) findViewById(R.id.query);
		queryButn.setOnClickListener(clickListener);
		gaokaoquery = (Button) findViewById(R.id.gaokaoquery);
		gaokaoquery.setOnClickListener(clickListener);
		add_mail.setOnClickListener(clickListener);
		scan_butt.setOnClickListener(clickListener);
		youjianliebiao_line.removeAllViews();
		title_button.setOnClickListener(clickListener);
	}

	// 点击查询按钮：检测邮件号的有效性，通过后跳转到查询结果页面
	private void queryMail() {
		// Only the last row is checked for text. With no rows, or a blank last row, flag stays
		// false and the hint toast is shown instead.
		boolean flag = false;
		// 第一重判断是否全部为空
		if (lineList != null && lineList.size() > 0) {
			EditText editTextmail = (EditText) lineList.get(lineList.size() - 1)
					.findViewById(R.id.mail_num);
			if (editTextmail.getText() != null
					&& !"".equals(editTextmail.getText().toString())) {
				flag = true;
			} else {
				flag = false;
			}
		}
		// 第2重判断邮件号是否为13位
		if (flag) {
			ArrayList<String> mails = new ArrayList<String>();
			boolean ismail = false;
			// Every row must hold exactly 13 characters. The first row that does not clears the
			// collected numbers and stops the query. For example, rows of 13 and 12 characters
			// show the scan hint and open nothing.
			for (int i = 0; i < lineList.size(); i++) {
				EditText editTextmail = (EditText) lineList.get(i)
						.findViewById(R.id.mail_num);
				if (editTextmail.getText().toString().length() != 13) {
					ismail = true;
					mails.clear();
					break;
				}
				if (editTextmail.getText().toString().length() == 13) {
					mails.add(editTextmail.getText().toString());
				}
			}
			if (ismail) {
				Toast.makeText(MailQueryActivity.this, getString(R.string.scan_hint),
						1000).show();
				return;
			}

			// dingyue is cleared before the dialog appears, so closing the dialog without
			// confirming still skips the subscription on later queries.
			if (dingyue) {
				dingyue = false;
				new AlertDialog.Builder(this).setTitle("订阅")
						.setMessage("您已订阅邮件")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								AsyncData(mails,maildingyue);
							}
						}).show();
			} else {
				// Without a pending subscription, ExpandActivity is opened directly and no result
				// is requested, unlike the code 2 request in AsyncData.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("mailNums", mails);
				bundle.putString("flag", "1");
				intent.putExtras(bundle);
				intent.setClass(this, ExpandActivity.class);
				startActivity(intent);
			}
		} else {
			Toast.makeText(this, getString(R.string.youjianchaxuntishi1), Toast.LENGTH_LONG).show();
		}
	}

	// 加载一个邮件查询单元
	private void addyoujian(String mailNum) {
		// A call with ten rows already present only shows a toast, even when it carries a scanned
		// number.
		if (lineList.size() >= 10) {
			Toast.makeText(this, getString(R.string.youjianchaxuntishi2), Toast.LENGTH_LONG).show();
		} else {
			// 查询最后一个邮件查询单元布局，是否为空
			EditText editTextmail = null;
			if (lineList != null && lineList.size() > 0) {
				editTextmail = (EditText) lineList.get(lineList.size() - 1)
						.findViewById(R.id.mail_num);
			}
			// With a number: if the last row is blank, the new filled row goes just before it so
			// the blank stays last; otherwise it is appended.
			if (mailNum != null) {
				if (editTextmail != null) {
					if (editTextmail.getText() == null
							|| "".equals(editTextmail.getText().toString())) {
						// 最后一个邮件查询单元布局为空，插入到最后一个“空”之前
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						LinearLayout layout_item = (LinearLayout) inflater
								.inflate(R.layout.youjian_item, null);
						layout_item.findViewById(R.id.shanchu_mail).setOnClickListener(
								clickListener);
						editTextmail = (EditText) layout_item
								.findViewById(R.id.mail_num);
						editTextmail.setText(mailNum);
						// Example: rows [A, blank] have size 2. The new row is inserted at index
						// 1, giving [A, new, blank], and addView at 3 - 2 = 1 puts the view at the
						// same position.
						lineList.add(lineList.size() - 1, layout_item);
						youjianliebiao_line.addView(layout_item,
								lineList.size() - 2);
					} else {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						LinearLayout layout_item = (LinearLayout) inflater
								.inflate(R.layout.youjian_item, null);
						layout_item.findViewById(R.id.shanchu_mail).setOnClickListener(
								clickListener);
						editTextmail = (EditText) layout_item
								.findViewById(R.id.mail_num);
						editTextmail.setText(mailNum);
						lineList.add(layout_item);
						youjianliebiao_line.addView(layout_item);
					}
				} else {
					// 列表为空，直接追加
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout layout_item = (LinearLayout) inflater
							.inflate(R.layout.youjian_item, null);
					layout_item.findViewById(R.id.shanchu_mail).setOnClickListener(
							clickListener);
					editTextmail = (EditText) layout_item
							.findViewById(R.id.mail_num);
					editTextmail.setText(mailNum);
					lineList.add(layout_item);
					youjianliebiao_line.addView(layout_item);
				}
			} else {
				// Without a number, a blank row is added only when there are no rows or the last
				// row already has text, so this path never stacks two trailing blanks.
				if (editTextmail != null) {
					if (editTextmail.getText() == null
							|| "".equals(editTextmail.getText().toString())) {
						Toast.makeText(this, getString(R.string.youjianchaxuntishi3), Toast.LENGTH_LONG)
								.show();
					} else {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						LinearLayout layout_item = (LinearLayout) inflater
								.inflate(R.layout.youjian_item, null);
						layout_item.findViewById(R.id.shanchu_mail).setOnClickListener(
								clickListener);
						lineList.add(layout_item);
						youjianliebiao_line.addView(layout_item);
						
					}
				} else {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout layout_item = (LinearLayout) inflater
							.inflate(R.layout.youjian_item, null);
					layout_item.findViewById(R.id.shanchu_mail).setOnClickListener(
							clickListener);
					lineList.add(layout_item);
					youjianliebiao_line.addView(layout_item);
					
				}
			}

		}
	}
	
	/**
	 * Sends mailNum, sceneCode, actionCode, the stored device id as clientId and mobileType "1" as
	 * JSON. It then opens ExpandActivity with request code 2 whatever the outcome; errors are only
	 * recorded in head.
	 */
	public void AsyncData(final ArrayList<String> mails,final String mail[]) {
		new AsyncTask<Object, Void, Head>() {

			@Override
			protected Head doInBackground(Object... params) {
				Head head = new Head();
				try {
					NetHelper client = new NetHelper();
					head = new Head();
					String url = "https://tracking.example:8000/ems-report-mobile/noLogin/mailSubscribe/mailRegister"; // URL
					MobileUniqueIdDao uniqueIdDao = DaoFactory.getInstance()
							.getMobileUniqueIdDao(MailQueryActivity.this);
					String unique = uniqueIdDao.FindUniqueId();
					JSONObject requestData = new JSONObject();
					requestData.put("mailNum", mail[0]);
					requestData.put("sceneCode", mail[1]);
					requestData.put("actionCode", mail[2]);
					requestData.put("clientId", unique);
					requestData.put("mobileType", "1");
					List<JSONObject> rList = client.exeURL(
							requestData.toString(), url, head);
					Log.e("rList", rList.toString());
					if (head != null) {
						head.setrList(rList);
					}
				} catch (Exception e) {
					// Any failure in the lookup or the request marks ret "1" with the exception
					// message; onPostExecute still opens the result screen.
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
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("mailNums", mails);
				bundle.putString("flag", "1");
				intent.putExtras(bundle);
				intent.setClass(MailQueryActivity.this, ExpandActivity.class);
				startActivityForResult(intent, 2);
				if ("0".equals(head.getRet())) { // 执行成功
					head.getrList();
				}

				super.onPostExecute(head);
			}

			@Override
			protected void onPreExecute() {
				if (myDialog!=null&&myDialog.isShowing()) {
					myDialog.dismiss();
				}
				myDialog = new ProgressDialog(MailQueryActivity.this,0);
				
				// ProgressDialog.show replaces the instance built just above; the final true lets
				// the user cancel the dialog, which does not stop the task.
				myDialog = ProgressDialog.show(MailQueryActivity.this, "EMS",
						"正在执行...", true, true);
				super.onPreExecute();
			}
		}.execute();
	}

}
