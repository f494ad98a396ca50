package com.cn.quaroro.ems.tools;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 正则校验，不匹配时提示
 */
public class RegexPattern {

	/**
	 * Pattern.matches must cover the whole string. A null value counts as a failure, and any
	 * failure shows the message as a long toast.
	 */
	public static boolean matchs(Context context, String regex, String value, String message) {
		boolean b = value != null && Pattern.matches(regex, value);
		if (!b) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		return b;
	}

	public static boolean matchs(Context context, String regex, EditText editText, String message) {
		// Reads the field's current text, then applies the same check.
		return matchs(context, regex, editText.getText().toString(), message);
	}
}
