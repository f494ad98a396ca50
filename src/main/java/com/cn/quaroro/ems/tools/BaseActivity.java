/*
 * Base activity whose editEditText hides the soft keyboard whenever the given field fires any
 * editor action, including done or enter.
 */
package com.cn.quaroro.ems.tools;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 界面基类
 */
public class BaseActivity extends Activity {

	/**
	 * 输入框按下完成（回车）时收起软键盘
	 */
	protected void editEditText(final EditText editText) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Returning false leaves the action unconsumed, so the field's default handling
				// still runs after the keyboard is hidden.
				return false;
			}
		});
	}
}
