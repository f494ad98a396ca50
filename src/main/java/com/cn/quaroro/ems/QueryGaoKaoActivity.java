/*
 * Builds a screen with a custom title bar and three buttons that share one click listener. Two of
 * the buttons close the screen and one opens GaokaoRegist.
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cn.quaroro.ems.tools.BaseActivity;

public class QueryGaoKaoActivity extends BaseActivity {

	private Button title_button;
	private Button regist;
	private Button regist_n;
	public ProgressDialog myDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.query_gaokao);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.top_bg2);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.gokaochaxun));

		title_button = (Button) findViewById(R.id.title_button);
		title_button.setOnClickListener(clickListener);

		regist = (Button) findViewById(R.id.regist);
		regist.setOnClickListener(clickListener);

		regist_n = (Button) findViewById(R.id.regist_n);
		regist_n.setOnClickListener(clickListener);

	}

	/**
	 * Dispatches on the view ID. The title button and regist_n both just finish this activity.
	 * regist starts GaokaoRegist on top of it, so going back from there returns here.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_button:
				QueryGaoKaoActivity.this.finish();
				break;
			case R.id.regist:
				Intent intent = new Intent();
				intent.setClass(QueryGaoKaoActivity.this, GaokaoRegist.class);
				QueryGaoKaoActivity.this.startActivity(intent);
				break;
			case R.id.regist_n:
				QueryGaoKaoActivity.this.finish();
				break;
			}
		}
	};
}
