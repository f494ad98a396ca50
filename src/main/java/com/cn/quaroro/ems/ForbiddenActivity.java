/*
 * Shows the static forbidden layout under the shared custom title bar, whose back button just
 * closes the activity.
 */
package com.cn.quaroro.ems;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cn.quaroro.ems.tools.BaseActivity;

public class ForbiddenActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or the custom title layout cannot be installed with
		// setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.forbidden);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_bg2);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.prohibited));
		Button title_button = (Button) findViewById(R.id.title_button);
		title_button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				ForbiddenActivity.this.finish();
			}
		});	
	}
}
