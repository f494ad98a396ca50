/*
 * Expandable result list that only stores the first and last visible item indexes that callers
 * hand in through its two setters.
 */
package com.cn.quaroro.ems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 邮件查询结果列表，记录当前可见的首末行
 */
public class DragListView extends ExpandableListView {

	/**
	 * Defaults to 0 until setmFirstItemIndex is called.
	 */
	private int mFirstItemIndex;
	private int mLastItemIndex;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmFirstItemIndex(int mFirstItemIndex) {
		this.mFirstItemIndex = mFirstItemIndex;
	}

	public void setmLastItemIndex(int mLastItemIndex) {
		this.mLastItemIndex = mLastItemIndex;
	}
}
