/*
 * Settings screen with four buttons that share one click listener, which opens a different screen
 * for each button by view id. The fourth button calls Global.logout(), then reopens TabsActivity
 * with a "flag" extra of "0" and closes this screen. init() looks the buttons up in the inflated
 * layout, so it must run after setContentView.
 */
package com.cn.quaroro.ems;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.cn.quaroro.ems.tools.BaseActivity;

public class SettingActivity extends BaseActivity {
	private Button setting_but1;
	private Button setting_but2;
	private Button setting_but3;
	private Button setting_but4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);

		// Must follow setContentView; before it findViewById finds no views and setOnClickListener
		// would throw a NullPointerException.
		init();

	}


	private void init() {
		setting_but1 = (Button) this.findViewById(R.id.setting_but1);
		setting_but2 = (Button) this.findViewById(R.id.setting_but2);
		setting_but3 = (Button) this.findViewById(R.id.setting_but3);
		setting_but4 = (Button) this.findViewById(R.id.setting_but4);
		setting_but1.setOnClickListener(clickListener);
		setting_but2.setOnClickListener(clickListener);
		setting_but3.setOnClickListener(clickListener);
		setting_but4.setOnClickListener(clickListener);
	}

	/**
	 * A single listener serves all four buttons and dispatches on v.getId(); a button id not
	 * listed in the switch does nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.setting_but1:
					intent.setClass(getApplicationContext(), UserActivity.class);
					startActivity(intent);
					break;
				case R.id.setting_but2:
					intent.setClass(getApplicationContext(), ModifyPasswordActivity.class);
					startActivity(intent);

					break;
				case R.id.setting_but3:
					intent.setClass(getApplicationContext(), BootActivity.class);
					startActivity(intent);
					break;
				case R.id.setting_but4:

					Global.logout();
					// TabsActivity only reacts to "1", "3" and "4", so "0" falls through to its
					// default and selects radio_button2.
					intent.putExtra("flag","0");
					intent.setClass(getApplicationContext(), TabsActivity.class);
					startActivity(intent);
					// Finishing removes this settings screen from the back stack after the new
					// TabsActivity is started.
					SettingActivity.this.finish();
					break;
			}
		}
	};

}
