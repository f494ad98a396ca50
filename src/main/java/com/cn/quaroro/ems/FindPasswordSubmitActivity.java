/*
 * Changes the logged-in user's password using the findpassword layout, but wires only the
 * new-password field and the title-bar buttons. Submitting checks for 1 to 16 characters, then a
 * plain background thread posts the login name, new password and access id from Global to one of
 * two endpoints chosen by Global.M_USERFLAG. The thread's finally block always posts a toast back
 * through runOnUiThread, whether or not the request threw.
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.NetHelper;
import com.cn.quaroro.ems.tools.RegexPattern;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPasswordSubmitActivity extends BaseActivity {
	private EditText newPassword;
	private Button title_button2;
	public static final int TASK_LOOP_COMPLETE = 0;
	public ProgressDialog myDialog = null;
	NetHelper client = null;
	/**
	 * Reassigned on every send; the UI runnable reads this field, not a local copy, when it runs.
	 */
	Head head = new Head();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.findpassword);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_bg2);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.wangzimima));
		Button title_button = (Button) findViewById(R.id.title_button);
		title_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FindPasswordSubmitActivity.this.finish();
			}
		});

		newPassword = (EditText) findViewById(R.id.password);
		editEditText(newPassword);
		title_button2 = (Button) findViewById(R.id.title_button2);
		title_button2.setText(getString(R.string.completedbtn));
		title_button2.setTextColor(Color.parseColor("#FFFFFF"));
		title_button2.setOnClickListener(new View.OnClickListener() {


		@Override
		public void onClick(View v) {
			sendData();
			}
		});
	}

	private boolean verifyData() {
		// Checks the trimmed text: "" fails, 1 to 16 characters pass, and 17 characters fail.
		return RegexPattern.matchs(this, "^.{1,16}$",
				newPassword.getText().toString().trim(),
				getString(R.string.modify_password_tishi2));
	}

	/**
	 * Returns true as soon as the thread starts, not when the server accepts the change; it
	 * returns false only when validation fails.
	 */
	private boolean sendData() {
		if (verifyData()) {
			Thread thread = new Thread() {
				public void run() {
					head = new Head();
					try {
						client = new NetHelper();
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// Only the exact string "2" selects the BIGCUST path; any other value,
						// null included, uses the API path.
						if ("2".equals(Global.M_USERFLAG)) {
							client.Create("https://api.example:8000/mobile/json/BIGCUST/changepwd");
						} else {
							client.Create("https://api.example:8000/mobile/json/API/changepwd");
						}
						params.add(new BasicNameValuePair("logName", Global.LOG_NAME));
						params.add(new BasicNameValuePair("newPwd", newPassword.getText().toString().trim()));
						params.add(new BasicNameValuePair("accessId", Global.M_ACCESSID));
						client.execute(params, head);
					} catch (Exception e) {
						// String.valueOf turns a null message into the text "null" before it is
						// logged.
						Log.e("EMS", String.valueOf(e.getMessage()));
					} 
					finally 
					{
						runOnUiThread(new Runnable() {
							public void run() {
								// Only ret "0" shows the success text; an exception leaves
								// whatever ret the fresh Head holds, which leads to the failure
								// toast.
								if ("0".equals(head.getRet())) 
								{
									Toast.makeText(FindPasswordSubmitActivity.this,
											getString(R.string.modify_password_tishi5),
											Toast.LENGTH_LONG).show();
								} 
								else 
								{
									Toast.makeText(FindPasswordSubmitActivity.this,
											getString(R.string.modify_password_tishi6),
											Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}
			};
			thread.start();
			return true;
		}
		return false;
	}
}
