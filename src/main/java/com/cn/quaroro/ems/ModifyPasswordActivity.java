/*
 * Password-change screen. One click listener serves both the title back button and the submit
 * button. On submit, verifyData checks the three fields on the UI thread, a cancelable progress
 * dialog appears, and a worker thread runs sendData. sendData posts the trimmed old and new
 * passwords with Global.LOG_NAME and Global.M_ACCESSID, which are set at login. The worker reports
 * through toastHandler, and messageListener always closes the dialog; the activity finishes only
 * when the server returns ret "0".
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ModifyPasswordActivity extends BaseActivity {
	private static final int NONE = -1;
	/**
	 * This code means "dismiss" in messageListener and "success toast" in toastHandler.
	 */
	public static final int TASK_LOOP_COMPLETE = 0;
	private static final int WEBSERVICE_OVER = 1;
	public ProgressDialog myDialog = null;
	NetHelper client = null;
	/**
	 * Filled by client.execute with ret and errorMsg; the same instance is reused on every submit.
	 */
	Head head = new Head();
	EditText oldPassword = null;
	EditText newPassword = null;
	EditText confirmPassword = null;
	private int currentMessage = -1;
	private boolean modifiPasswordSuccess = true;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Both buttons share this listener and are told apart by view id.
			switch (view.getId()) {
			case R.id.title_button:
				finish();
				break;
			case R.id.modifypsubmit:
				// the checks toast, so they run here on the UI thread
				if (!verifyData())
					break;
				myDialog = new ProgressDialog(ModifyPasswordActivity.this, 0);
				myDialog = ProgressDialog.show(
						ModifyPasswordActivity.this, "EMS",
						"正在修改密码...", true,
						true);
				new Thread() {
					public void run() {
						try {
							// The activity only finishes on server success; on failure it stays
							// open so the user can correct the input.
							if (sendData()) {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// In finally so the dialog closes on every outcome, including
							// exceptions.
							messageListener
									.sendEmptyMessage(TASK_LOOP_COMPLETE);
						}
					}
				}.start();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 后台监听
	 */
	private Handler messageListener = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TASK_LOOP_COMPLETE:
				if (myDialog != null && myDialog.isShowing()) {
					myDialog.dismiss();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Ignores msg.obj and shows fixed resource strings: success for TASK_LOOP_COMPLETE and failure
	 * for WEBSERVICE_OVER. A duration of 1 equals Toast.LENGTH_LONG.
	 */
	private Handler toastHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TASK_LOOP_COMPLETE:
				Toast.makeText(ModifyPasswordActivity.this,
						getString(R.string.modify_password_tishi5), 1).show();
				break;
			case WEBSERVICE_OVER:
				Toast.makeText(ModifyPasswordActivity.this,
						getString(R.string.modify_password_tishi6), 1).show();
				break;
			default:
				break;
			}
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom-title feature to be requested before setContentView; the
		// title layout is then set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modifypassword);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top_bg2);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.password));
		Button title_button = (Button) findViewById(R.id.title_button);
		title_button.setOnClickListener(this.onClickListener);
		oldPassword = (EditText) findViewById(R.id.modifypoldp);
		newPassword = (EditText) findViewById(R.id.modifypnewp);
		confirmPassword = (EditText) findViewById(R.id.modifypconfirmp);
		Button modifyButton = (Button) findViewById(R.id.modifypsubmit);
		modifyButton.setOnClickListener(this.onClickListener);
		editEditText(oldPassword);
		editEditText(newPassword);
		editEditText(confirmPassword);
	}

	/**
	 * Checks the old, new and confirm fields in order, each trimmed and matched against ^.{1,16}$,
	 * so 1 to 16 characters are allowed. An empty field fails, a 17-character field fails, and "
	 * abc  " is checked as "abc". Each check is given its own message string. It stops at the
	 * first failure, then shows the mismatch toast if new and confirm differ.
	 */
	private boolean verifyData() {
		boolean b = false;
		b = RegexPattern.matchs(this, "^.{1,16}$",
				oldPassword.getText().toString().trim(),
				getString(R.string.modify_password_tishi1));
		if (b) {
			b = RegexPattern.matchs(this, "^.{1,16}$",
					newPassword.getText().toString().trim(),
					getString(R.string.modify_password_tishi2));
			if (b) {
				b = RegexPattern.matchs(this, "^.{1,16}$",
						confirmPassword.getText().toString().trim(),
						getString(R.string.modify_password_tishi3));
				if (b == true) {
					if (!newPassword.getText().toString().trim()
							.equals(confirmPassword.getText().toString().trim())) {
						Toast
								.makeText(
										this,
										getString(R.string.modify_password_tishi4),
										1).show();
						return false;
					}
					return true;
				} else
					return false;
			} else {
				return false;
			}
		} else
			return false;
	}

	private boolean sendData() {
		boolean is = false;
		try {
			client = new NetHelper();
			Message message;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Accounts with flag "2" post to a separate change-password endpoint.
			if ("2".equals(Global.M_USERFLAG)) {
				client.Create("https://shipping.courier.example:8000/courier-mobile/json/BIGCUST/changepwd");
			} else {
				client.Create("https://shipping.courier.example:8000/courier-mobile/json/API/changepwd");
			}
			params.add(new BasicNameValuePair("logName", Global.LOG_NAME));
			// The same trimmed values that verifyData checked are sent.
			params.add(new BasicNameValuePair("oldPwd", oldPassword.getText().toString().trim()));
			params.add(new BasicNameValuePair("newPwd", newPassword.getText().toString().trim()));
			params.add(new BasicNameValuePair("accessId", Global.M_ACCESSID));
			// The return value is ignored; success is read only from head.getRet() being "0".
			client.execute(params, head);
			message = new Message();
			if ("0".equals(head.getRet())) {
				message.what = TASK_LOOP_COMPLETE;
				message.obj = head.getErrorMsg();
				toastHandler.sendMessage(message);
				is = true;
				return is;
			}
			message.what = WEBSERVICE_OVER;
			message.obj = head.getErrorMsg();
			toastHandler.sendMessage(message);
			is = false;
		} catch (Exception e) {
			// Any exception shows the failure toast and returns false, so the activity stays open.
			Log.e("EMS", String.valueOf(e.getMessage()));
			toastHandler.sendEmptyMessage(WEBSERVICE_OVER);
		}
		return is;
	}
}
