/*
 * Registers a phone number with the server together with the device's stored unique id. The
 * register button checks that the phone field is not empty. An AsyncTask then posts the number, a
 * fixed flag of "0" and the id read through MobileUniqueIdDao, with a progress dialog shown
 * meanwhile. The result dialog treats ret "1" as success and closes the screen once it is
 * confirmed. Any other code shows a failure dialog that leaves the screen open for another try.
 */
package com.cn.quaroro.ems;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class GaokaoRegist extends BaseActivity {
	public ProgressDialog myDialog = null;
	private Button regist;
	private Button title_button;
	private EditText phone;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.gaokaoregist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_bg2);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.gokaochaxun));
		title_button = (Button) findViewById(R.id.title_button);
		regist = (Button) findViewById(R.id.regist);
		regist.setOnClickListener(clickListener);
		title_button.setOnClickListener(clickListener);
		phone = (EditText) findViewById(R.id.phone);
	}

	/**
	 * One listener serves both the back and register buttons by switching on the view id. As a
	 * field initializer it already exists when onCreate attaches it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.title_button:
				finish();
				break;
			case R.id.regist:
				// Counts raw characters without trimming, so a field holding only spaces passes
				// this check.
				if (phone.getText() != null
						&& phone.getText().length() != 0) {
					AsyncData();
				} else {
					Toast.makeText(GaokaoRegist.this, "请输入手机号", 1000).show();
				}
				break;
			default:
				break;
			}
		}
	};

	public void AsyncData() {
		new AsyncTask<Object, Void, Head>() {
			@Override
			protected Head doInBackground(Object... params) {
				Head head = new Head();
				try {
					NetHelper client = new NetHelper();
					head = new Head();
					String url = "https://api.example:8000/mobile/json/API/bandClientId2";
					client.Create(url);
					// The database lookup runs in doInBackground, off the UI thread; its result is
					// sent as clientid.
					MobileUniqueIdDao uniqueIdDao = DaoFactory
							.getInstance().getMobileUniqueIdDao(GaokaoRegist.this);
					String unique = uniqueIdDao.FindUniqueId();
					List<NameValuePair> requestData = new ArrayList<NameValuePair>();
					requestData.add(new BasicNameValuePair("mobile", phone
							.getText().toString()));
					requestData.add(new BasicNameValuePair("flag", "0"));
					requestData.add(new BasicNameValuePair("clientid", unique));
					List<JSONObject> rList = client.execute(requestData, head);
					Log.e("header.()", head.getRet());
					if (head != null) {
						head.setrList(rList);
					}
				} catch (Exception e) {
					// Exceptions set ret "2", never "1", so a failed request always ends in the
					// failure dialog.
					head.setRet("2");
					head.setErrorMsg(e.getMessage());
				}
				return head;
			}

			protected void onPostExecute(Head head) {
				if (myDialog != null && myDialog.isShowing())
					myDialog.dismiss();
				// Here success is ret "1", unlike the "0" that the password screens test for.
				if ("1".equals(head.getRet())) {
					AlertDialog.Builder buildler = new AlertDialog.Builder(GaokaoRegist.this);
					buildler.setTitle("提示");
					buildler.setMessage("注册成功,您的高考录取通知书的邮件信息，如果有变化，会及时推送到您手机");
					buildler.setPositiveButton("确定",
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming the success dialog closes the registration
									// screen.
									finish();
								}
							});
					buildler.show();
				} else {					
					AlertDialog.Builder buildler = new AlertDialog.Builder(GaokaoRegist.this);
					buildler.setTitle("提示");
					buildler.setMessage("注册失败");
					buildler.setPositiveButton("确定",
							new AlertDialog.OnClickListener() {

								// The empty handler only dismisses the dialog, keeping the entered
								// number so the user can try again.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					buildler.show();
				}
				super.onPostExecute(head);
			}

			protected void onPreExecute() {
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				// As in the other screens, this first dialog is replaced right away by the
				// indeterminate, cancelable one that ProgressDialog.show displays.
				myDialog = new ProgressDialog(GaokaoRegist.this, 0);
				myDialog = ProgressDialog.show(GaokaoRegist.this, "EMS", "正在执行...",
						true, true);
				super.onPreExecute();
			}
		}.execute();
	}
}
