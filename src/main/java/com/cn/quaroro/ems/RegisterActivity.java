/*
 * Registers a new account with a mobile number, a password and a verification code sent to that
 * number. The get-code button checks that a mobile was typed, then posts it in a background task
 * and starts a countdown on the button; on success the code hint area is shown. The submit button
 * runs checkData and, only if every field passes, hands the register request plus the mobile and
 * password to a NetTask. The back, get-code and submit buttons share one click listener.
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.NetHelper;
import com.cn.quaroro.ems.tools.NetTask;
import com.cn.quaroro.ems.tools.RegexPattern;
import com.cn.quaroro.ems.tools.TimeCount;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RegisterActivity extends BaseActivity {
	private EditText registNewPassword;
	private EditText registcheckCode;
	private Button submitBtn = null;
	private EditText mobile;
	public ProgressDialog myDialog = null;
	private RadioButton radioButton = null;
	private Button sendCheckNumBylogin;
	private LinearLayout checkNumHintArea;
	private Button registsubmit;
	
	private TimeCount timeCount;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Any exception during setup is logged and shown as a toast instead of closing the
		// activity.
		try 
		{
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.registnew);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.top_bg2);
			
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(getString(R.string.zhucebtn));
			
			Button title_button = (Button) findViewById(R.id.title_button);
			title_button.setOnClickListener(onClickListener);

			checkNumHintArea = (LinearLayout)findViewById(R.id.checkNumHintArea);
			
			sendCheckNumBylogin = (Button) findViewById(R.id.registgetcheckcodebtn);
			sendCheckNumBylogin.setOnClickListener(onClickListener);

			registNewPassword = (EditText) findViewById(R.id.registNewPassword);
			mobile = (EditText) findViewById(R.id.registId);
			registcheckCode = (EditText) findViewById(R.id.registcheckCode);

			registsubmit = (Button) findViewById(R.id.registsubmit);
			registsubmit.setOnClickListener(onClickListener);
			
			//获取验证码按钮的倒计时
			timeCount = new TimeCount(30000, 1000,sendCheckNumBylogin,"获取验证码");
			
			this.editEditText(this.mobile); 
			this.editEditText(this.registcheckCode); 
			this.editEditText(this.registNewPassword); 
		}
		catch(Exception e)
		{
			Log.e("EMS", e.getMessage());
			Toast.makeText(RegisterActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_button:
				RegisterActivity.this.finish();
				break;
			case R.id.registsubmit:
				// The mobile number is sent both as logName and as mobile. NetTask also receives
				// the mobile and password directly.
				if (checkData() == true) 
				{
		    		String url = "https://app-server.example:8000/mobile-api/json/API/register";

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("logName",mobile.getText().toString()));
					params.add(new BasicNameValuePair("mobile", mobile.getText().toString()));
					params.add(new BasicNameValuePair("password",registNewPassword.getText().toString()));
					params.add(new BasicNameValuePair("checkNum",registcheckCode.getText().toString()));
				
					NetTask netTask = new NetTask(RegisterActivity.this, true,mobile.getText().toString(), registNewPassword.getText().toString());
					netTask.execute(url, params);
				}
				break;
			case R.id.registgetcheckcodebtn:
				// The countdown starts as soon as the request is queued, whatever the server
				// answers. An empty mobile field starts neither the request nor the countdown.
				if(checkmobile() == true)
				{
					sendCheckNum();
					timeCount.start();
				}
				break;
			}
		}
	};
	
	/**
	 * 向输入的手机号发送验证码
	 */
	public void sendCheckNum() 
	{
		AsyncTask<Object,Void,Head> task2 = new AsyncTask<Object,Void,Head>() 
		{
			@Override
			protected Head doInBackground(Object... params)
			{
				// The background step posts the trimmed mobile. An exception gives head ret "1"
				// and the exception message, which onPostExecute shows as a toast like any other
				// non-"0" ret.
				Head head = new Head();

				try 
				{
					NetHelper client = new NetHelper();

					client.Create("https://app-server.example:8000/mobile-api/json/API/checkNum");
					String mbl = mobile.getText().toString().trim();

					List<NameValuePair> requestData = new ArrayList<NameValuePair>();

					requestData.add(new BasicNameValuePair("mobile", mbl));

					List<JSONObject> rList = client.execute(requestData,head);

					if (head != null)
						head.setrList(rList);

				} 
				catch (Exception ex)
				{
					head.setRet("1");
					head.setErrorMsg(ex.getMessage());
				}

				return head;
			}

			@Override
			protected void onPostExecute(Head head)
			{
				if (myDialog != null && myDialog.isShowing()) 
				{
					myDialog.dismiss();
				}
				
				if (!"0".equals(head.getRet())) 
				{
					Toast.makeText(RegisterActivity.this,head.getErrorMsg(),Toast.LENGTH_LONG).show();
				} 
				else
				{
					checkNumHintArea.setVisibility(View.VISIBLE);
				}

				super.onPostExecute(head);
			}

			@Override
			protected void onPreExecute() 
			{
				// Any dialog still showing is closed before a new cancelable one appears, so
				// repeated taps do not stack dialogs. onPostExecute closes the dialog again when
				// the task ends.
				if (myDialog != null && myDialog.isShowing()) 
				{
					myDialog.dismiss();
				}

				myDialog = new ProgressDialog(RegisterActivity.this, 0);
				myDialog = ProgressDialog.show(RegisterActivity.this, "EMS","正在发送验证码...", true, true);

				super.onPreExecute();
			}
		};
		
		task2.execute();
	}
	
	/**
	 * After trimming, matches exactly 11 digits that start with 13 and any digit, 15 and any digit
	 * but 4, or 18 with 0 or 5 to 9. For example, "13812345678" passes and "15412345678" fails.
	 */
	public static boolean isMobileNO(String mobiles) 
	{
		String s = mobiles.trim();
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}
	
	/**
	 * Checks the network, mobile, password and code in that order and stops at the first failure
	 * with a toast. An empty password or an empty code also moves focus to that field.
	 */
	private boolean checkData() 
	{
		boolean bAvailable = NetHelper.isNetworkAvailable(RegisterActivity.this);
		boolean success = false;

		if (!bAvailable) 
		{
			Toast.makeText(RegisterActivity.this, "没有可用的网络,请设置网络!",Toast.LENGTH_LONG).show();
		} else 
		{
			success = this.checkmobile();
			if (!success)
				return false;
			
			String pwd = registNewPassword.getText().toString();
			
			if (pwd == null || "".equals(pwd)) 
			{
				Toast.makeText(RegisterActivity.this, "请输入密码!",Toast.LENGTH_LONG).show();
				registNewPassword.requestFocus();
				
				return false;
			} 
			else 
			{
				// Allows any 6 to 12 characters: "abc12" (5) fails and "abc123" (6) passes.
				// RegexPattern.matchs is given the field and the length message.
				success = RegexPattern.matchs(RegisterActivity.this,"^.{6,12}$", registNewPassword, "密码长度必须在6到12位之间！");

				if (!success) 
					return false;
			}

			String codeVal = registcheckCode.getText().toString();
			if (codeVal == null || "".equals(codeVal)) 
			{
				Toast.makeText(RegisterActivity.this, "请输入验证码!",Toast.LENGTH_LONG).show();
				registcheckCode.requestFocus();

				return false;
			} 
			else 
				success = true;
		}

		return success;
	}
	
	/**
	 * Passes any non-empty text. An empty field shows a toast and moves focus to the mobile field.
	 */
	private boolean checkmobile() 
	{
		boolean valid = true;
		String mbl = this.mobile.getText().toString();
		
		if (mbl == null || "".equals(mbl)) 
		{
			valid = false;
			
			Toast.makeText(RegisterActivity.this, "请输入手机号!",Toast.LENGTH_LONG).show();
			mobile.requestFocus();
		} 
		
		return valid;
	}
}
