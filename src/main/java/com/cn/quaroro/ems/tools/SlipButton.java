/*
 * Custom toggle view. A touch ending in ACTION_UP goes through performClick, which flips checked,
 * schedules a redraw and notifies the listener before the superclass click handling. onDraw paints
 * a rounded track, green when on and grey when off, with a white knob at the matching end.
 */
package com.cn.quaroro.ems.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点击切换开/关，并通知监听器
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}

	private boolean checked = false;
	private OnChangedListener listener = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Returning true claims the whole gesture, so the later ACTION_UP is delivered here.
		return true;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(checked);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(checked ? Color.rgb(0, 150, 70) : Color.GRAY);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob radius is r-3, which leaves a 3 px rim. On a 100x40 view, the knob centre sits
		// at x=20 when off and x=80 when on.
		canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
	}
}
