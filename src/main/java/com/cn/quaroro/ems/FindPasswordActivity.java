/*
 * Drives a two-step password recovery over the network: the user first requests a verification
 * code for a login name, then submits that code with a new password. Both steps run as AsyncTasks
 * that post form pairs through NetHelper into a fresh Head and read its ret code back on the UI
 * thread. While a task runs, the shared myDialog shows progress. A SlipButton toggles whether the
 * new password is masked. A TimeCount, started right after each code request, drives the code
 * button over 30 seconds in one-second ticks.
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.quaroro.ems.model.Head;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.NetHelper;
import com.cn.quaroro.ems.tools.RegexPattern;
import com.cn.quaroro.ems.tools.SlipButton;
import com.cn.quaroro.ems.tools.TimeCount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {
	private LinearLayout checkNumHintArea;
	private Button findpasswordsubmitbtn;
	private Button getcheckcodebtn;
	private EditText findPassId;
	private EditText checkCode;
	private EditText newpassword;
	private TimeCount timeCount;
    private SlipButton sbtn;	

	/**
	 * Shared by both tasks: each onPreExecute dismisses a dialog that is still showing before
	 * replacing it, and each onPostExecute dismisses it, so at most one progress dialog stays on
	 * screen.
	 */
	public ProgressDialog myDialog = null;
	private ArrayList<HashMap<String, Object>> mylist = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			// The custom title feature must be requested before setContentView; only then can
			// setFeatureInt install the top_bg2 title layout.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.findpassword);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.top_bg2);
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(getString(R.string.wangzimima));
			Button title_button = (Button) findViewById(R.id.title_button);
			title_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FindPasswordActivity.this.finish();
				}
			});
			// The right-hand title button acts as submit and only starts AsyncData once
			// checkPassword accepts the new password.
			findpasswordsubmitbtn = (Button) findViewById(R.id.title_button2);
			findpasswordsubmitbtn.setText(R.string.completedbtn);
			findpasswordsubmitbtn
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (checkPassword()) {
								AsyncData();
							}
						}

					});

            mylist=new ArrayList<HashMap<String,Object>>();
            checkNumHintArea=(LinearLayout) findViewById(R.id.checkNumHintArea);
            findPassId=(EditText)findViewById(R.id.findPassId);
            newpassword=(EditText)findViewById(R.id.password);
            sbtn=(SlipButton)findViewById(R.id.slideSwitch);
    		sbtn.SetOnChangedListener(new SlipButton.OnChangedListener() 
             { 
				public void OnChanged(boolean CheckState) 
				{
					// true shows the password as plain visible text; false switches the field back
					// to masked password input.
					if(CheckState)
					{
						newpassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
					else
					{
						newpassword.setInputType(InputType.TYPE_CLASS_TEXT|
							InputType.TYPE_TEXT_VARIATION_PASSWORD);						
					}					
				}             	
             }); 
                        
            getcheckcodebtn=(Button)findViewById(R.id.btgetcheckcode);
            getcheckcodebtn.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v) 
				{
					// Blank input, for example "   ", which trims to length 0, stops here with a
					// toast before any request is made.
					if(findPassId.getText()==null || findPassId.getText().toString().trim().length()<=0)
					{
						Toast.makeText(FindPasswordActivity.this, "请输入手机号/用户名/客户代码！", Toast.LENGTH_LONG).show();
						return;
					}
					if(!checkLogName())
					{
						return;
					}
					// The countdown starts as soon as the send task is queued, whatever the server
					// later answers.
					sendCheckNum();	
					timeCount.start();
				}             	
            });
            // Built with 30000 ms in total and a 1000 ms tick for the code button. It is created
            // after the click listener is set; that works because timeCount is only read on a
            // click, which comes after onCreate returns.
            timeCount=new TimeCount(30000, 1000,getcheckcodebtn,"获取验证码");
            checkCode=(EditText)findViewById(R.id.checkCode);            
            
            checkCode.addTextChangedListener(new TextWatcher()
            {

				@Override
				public void afterTextChanged(Editable s) 
				{
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) 
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) 
				{
				}
            	
            });
            
            
            editEditText(findPassId);
            editEditText(checkCode);
            editEditText(newpassword);		
		} catch (Exception e) {

		}
	}

	/**
	 * Returns false and shows a toast when the field is missing or its trimmed text is empty;
	 * otherwise it returns true.
	 */
	private boolean checkLogName() 
	{
		if (findPassId == null
				|| findPassId.getText().toString().trim().length() == 0) 
		{
			Toast.makeText(this, "请输入手机号/用户名/客户代码!", Toast.LENGTH_LONG)
					.show();
			return false;
		}
		return true;
	}
	/**
	 * The pattern accepts 6 to 16 characters of any kind except line breaks: "abc12" (5) fails,
	 * "abc123" (6) passes. The message is handed to RegexPattern.matchs with the field.
	 */
	private boolean checkPassword() 
	{
		return RegexPattern.matchs(FindPasswordActivity.this,
				"^.{6,16}$", newpassword, "密码长度必须在6到16位之间！");
	}
	/**
	 * Posts only the trimmed login name, so the server gets no code or password at this step.
	 */
	public void sendCheckNum()
	{
		new AsyncTask<Object, Void, Head>() 
		{
			@Override
			protected Head doInBackground(Object... params) 
			{
				Head head = new Head();
				try
				{
					NetHelper client = new NetHelper();
					String url = "https://api.example:8000/mobile/json/API/sendCheckNumBylogin";
					client.Create(url);
					List<NameValuePair> requestData = new ArrayList<NameValuePair>();
					requestData
							.add(new BasicNameValuePair("logName",
								findPassId.getText().toString().trim()));
					// client.execute fills head with the status and message and returns the JSON
					// rows, which are then attached to the same Head.
					List<JSONObject> rList = client.execute(requestData, head);
					if (head != null) 
					{
						head.setrList(rList);
					}
				} 
				catch (Exception ex) 
				{
					// Any failure, network errors included, becomes ret "1" with the exception
					// message. onPostExecute therefore always receives a Head and shows the
					// failure toast.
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
				// Only ret "0" counts as success and reveals the hint area; any other code shows
				// head's error message instead.
				if ("0".equals(head.getRet()))
				{
					checkNumHintArea.setVisibility(View.VISIBLE);
				}
				else
				{
					Toast.makeText(FindPasswordActivity.this, head.getErrorMsg(), Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(head);
			}

			protected void onPreExecute() 
			{
				if (myDialog != null && myDialog.isShowing())
				{
					myDialog.dismiss();
				}
				// The first object is replaced at once by the dialog that ProgressDialog.show
				// creates and displays. The last two arguments make that dialog indeterminate and
				// cancelable.
				myDialog = new ProgressDialog(FindPasswordActivity.this, 0);
				myDialog = ProgressDialog.show(FindPasswordActivity.this, "EMS",
						"正在发送验证码...", true, true);
				super.onPreExecute();
			}
		}
		.execute();
	}
	/**
	 * Sends the login name, the code and the new password, all trimmed, so spaces at either end of
	 * the password are never sent.
	 */
	public void AsyncData() 
	{
		new AsyncTask<Object, Void, Head>() 
		{
			@Override
			protected Head doInBackground(Object... params) 
			{
				Head head = new Head();
				try
				{
					NetHelper client = new NetHelper();
					String url = "https://api.example:8000/mobile/json/API/updatePassword";
					client.Create(url);
					List<NameValuePair> requestData = new ArrayList<NameValuePair>();
					requestData.add(new BasicNameValuePair("logName",findPassId.getText().toString().trim()));
					requestData.add(new BasicNameValuePair("checkNum",checkCode.getText().toString().trim()));
					requestData.add(new BasicNameValuePair("password",newpassword.getText().toString().trim()));
	
					List<JSONObject> rList = client.execute(requestData, head);
					if (head != null) {
						head.setrList(rList);
					}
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
				// Both outcomes show head's error message as a toast, and the screen stays open
				// either way.
				if ("0".equals(head.getRet())) 
				{
				     Toast.makeText(FindPasswordActivity.this, head.getErrorMsg(), Toast.LENGTH_LONG).show();
				} 
				else
				{
					Toast.makeText(FindPasswordActivity.this, head.getErrorMsg(), Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(head);
			}

			protected void onPreExecute() 
			{
				if (myDialog != null && myDialog.isShowing())
				{
					myDialog.dismiss();
				}
				myDialog = new ProgressDialog(FindPasswordActivity.this, 0);
				myDialog = ProgressDialog.show(FindPasswordActivity.this, "EMS",
						"正在提交数据...", true, true);
				super.onPreExecute();
			}
		}
		.execute();
	}
}
