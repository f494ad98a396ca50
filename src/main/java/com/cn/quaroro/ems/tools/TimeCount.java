/*
 * Counts down on a Button, showing the remaining whole seconds and blocking clicks on every tick.
 * When the timer finishes, it restores the given text and re-enables the button.
 */
package com.cn.quaroro.ems.tools;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
	
	private Button btn;
	private String text;
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Button getBtn() {
		return btn;
	}

	public void setBtn(Button btn) {
		this.btn = btn;
	}

	public TimeCount(long millisInFuture, long countDownInterval,Button Btn ,String text) {
		super(millisInFuture, countDownInterval);
		setBtn(Btn);
		setText(text);
	}

	@Override
	public void onFinish() {
		getBtn().setText(getText());
		getBtn().setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		//按钮的点击事件失效
		getBtn().setClickable(false);
		//按钮上显示倒计时时间
		getBtn().setText(millisUntilFinished / 1000+"秒");
	}
	
}
