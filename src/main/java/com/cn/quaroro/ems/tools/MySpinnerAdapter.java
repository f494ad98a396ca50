/*
 * ArrayAdapter that adds nothing: it passes the row layout, text view id and item list straight to
 * the superclass.
 */
package com.cn.quaroro.ems.tools;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 下拉框适配器
 */
public class MySpinnerAdapter<T> extends ArrayAdapter<T> {

	public MySpinnerAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
