/*
 * A title-less activity with a checkbox that finishes with an Intent carrying the boolean extras
 * isSubmit and hasPaper. positive reports isSubmit true, and negtive, also reached through the
 * back key, reports false. Both return RESULT_CANCELED with hasPaper false, so the caller must
 * tell them apart by the extras, not the result code.
 */
package com.cn.quaroro.ems;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 弹出对话框Activity
 * 
 */
public class DialogActivity extends Activity {
	private CheckBox cb;
	private TextView tv_paper;
	private int isChecked = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		cb = (CheckBox) this.findViewById(R.id.checkBox_dialog);
		tv_paper = (TextView) this.findViewById(R.id.tv_page_dialog);

	}

	public void positive(View v) {
		Intent intent = new Intent(this, MyOneKeyOrderActivity.class);
		intent.putExtra("isSubmit", true);
		intent.putExtra("hasPaper", false);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	public void negtive(View v) {
		if (cb.isChecked()) {
			isChecked = 1;
		}
		Intent intent = new Intent(this, MyOneKeyOrderActivity.class);
		intent.putExtra("isSubmit", false);
		intent.putExtra("hasPaper", false);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back goes through negtive so it returns the same extras as that button, not the default
		// back behaviour with no data.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// negtive never reads its View, so null is accepted.
			negtive(null);
			result = true;
		}else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
