/*
 * Main tab container in which a bottom RadioGroup drives a TabHost holding four tabs, each backed
 * by an Intent. onCheckedChanged switches the tab and the header (line1 or line2, tvTitle,
 * title_button2). When Global.LOG_NAME is empty, radio_button1 and radio_button3 start
 * MainActivity for a result instead. A result code of 1 makes onActivityResult finish
 * Global.tabsActivity and relaunch this class with a "flag" extra, which onCreate reads to pick
 * the first tab. Back needs two presses within 2000 ms to reach Global.exit().
 */
package com.cn.quaroro.ems;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class TabsActivity extends TabActivity implements OnCheckedChangeListener {
	/**
	 * Tags connect setupIntent to onCheckedChanged through setCurrentTabByTag, so both places must
	 * use the same constants.
	 */
	private static final String TAB_TAG_MY = "tab_tag_my";
	private static final String TAB_TAG_HOME = "tab_tag_home";
	private static final String TAB_TAG_CUSTOMER = "tab_tag_customer";
	private static final String TAB_TAG_XIAOXI = "tab_tag_xiaoxi";

	private TabHost mTabHost;// Tab管理器

	private Intent mMyIntent;// 地址簿Intent
	private Intent emsInex;
	private Intent menuToolIntent;// 设置Intent
	public Button ems_title_button;
	private Button title_button;
	public Button title_button2;
	
	public RadioButton radio_button4;
	private RadioGroup mainTab;// 底部导航Bar
	private TextView tvTitle;// Acitivyt顶部标题

	public ProgressDialog myDialog = null;

	private LinearLayout line2; 
	private LinearLayout line1; 
	private Intent menuXiaoxi;//消息Intent
	/**
	 * Time of the last first Back press; starting at 0 makes the first press always show the
	 * toast.
	 */
	private long mExitTime = 0;

	/**
	 * Renders the tabbut4_datadrawable layout off-screen into a bitmap and uses it as
	 * radio_button4's background.
	 */
	private void backgroundbut4(String countsrt) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.tabbut4_datadrawable, null);
	
		layout.setDrawingCacheEnabled(true);
		// The inflated view is never attached, so it must be measured (UNSPECIFIED lets it take
		// its natural size) and laid out by hand, or it has no size to draw into the cache.
		layout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
		layout.buildDrawingCache();
		Bitmap bitmap = layout.getDrawingCache();
		radio_button4.setBackgroundDrawable(new BitmapDrawable(bitmap));	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Global.allfinish();
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView; setFeatureInt
		// then installs top_bg as the custom title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.tabs);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.top_bg);

		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		title_button2 = (Button) this.findViewById(R.id.title_button2);
		line1 = (LinearLayout) this.findViewById(R.id.line1);
		line2 = (LinearLayout) this.findViewById(R.id.line2);
		ems_title_button = (Button) this.findViewById(R.id.ems_title_button);
		title_button = (Button) this.findViewById(R.id.title_button);
		title_button.setVisibility(View.GONE);
		radio_button4 = (RadioButton) findViewById(R.id.radio_button4);

		mainTab = (RadioGroup) findViewById(R.id.main_tab); // 获取布局文件tabs.xml中的RadioGroup组件。
		mainTab.setOnCheckedChangeListener(this);// 为RadioGroup组件设置监听事件
		
		// setupIntent reads the four Intent fields, so prepareIntent must run first.
		prepareIntent();// 初始化Intent
		setupIntent();// 设置标签属性
		
		//处理登录返回时点击涉及
		if(null != getIntent().getExtras()&& "1".equals(getIntent().getExtras().getString("flag"))){
			mainTab.check(R.id.radio_button3);			
		}else if(null != getIntent().getExtras()&& "3".equals(getIntent().getExtras().getString("flag"))){
			mainTab.check(R.id.radio_button1);			
		}else if(null != getIntent().getExtras()&& "4".equals(getIntent().getExtras().getString("flag"))){
			mainTab.check(R.id.radio_button4);			
		}else{
			mainTab.check(R.id.radio_button2);			
		}

		// onActivityResult finishes the instance stored in Global.tabsActivity before relaunching.
		Global.activities.add(this);
		Global.tabsActivity = this;
		radio_button4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.drawable.tabbut4tytle);
				
			}
		});	

	}

	private void prepareIntent() {
		//个人中心
		emsInex = new Intent(this, MyEmsActivity.class);
		//设置
		menuToolIntent = new Intent(this, SettingActivity.class);
		//地址簿
		mMyIntent = new Intent(this, AddressActivity.class);
		//首页， 
		menuXiaoxi = new Intent(this, HomeActivity.class);
	}
	// 添加各个标签页
	private void setupIntent() {
		this.mTabHost = getTabHost();
		TabHost localTabHost = this.mTabHost;

		localTabHost.addTab(buildTabSpec(TAB_TAG_MY, R.string.main_my, mMyIntent));

		localTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.main_home, emsInex));

		localTabHost.addTab(buildTabSpec(TAB_TAG_CUSTOMER, R.string.menu_tool, menuToolIntent));
		
		localTabHost.addTab(buildTabSpec(TAB_TAG_XIAOXI, R.string.menu_tool, menuXiaoxi));

	}

	/**
	 * 创建Item
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, final Intent content) {
		// 通过addTab(TabSpec tabSpec)方法添加选项卡。
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel).toString())
				.setContent(content);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 1 comes from radio_button3's login and relaunches on the settings tab; request 3
		// comes from radio_button1 and relaunches on the address tab.
		if (requestCode == 1 && resultCode == 1) {			
			Global.tabsActivity.finish();
			Intent intent = new Intent();
			intent.setClass(this, TabsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("flag", "1");
			intent.putExtras(bundle);
			startActivity(intent);
			
			Global.myemsFlag+=1;
			
		}
		if (requestCode == 3 && resultCode == 1) {
			
			Global.tabsActivity.finish();
			Intent intent = new Intent();
			intent.setClass(this, TabsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("flag", "3");
			intent.putExtras(bundle);
			startActivity(intent);
		}

		//地址簿从登录跳转到首页
		if (resultCode != 1) {
			RadioButton radio2 = (RadioButton) findViewById(R.id.radio_button2);
			radio2.setChecked(true);
		}
	}
	//自动管理时保证能在Item之间的切换根据NavigationMenu的选择状态
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
			case R.id.radio_button1:	
				// An empty LOG_NAME counts as logged out. Request code 3 tells onActivityResult to
				// reopen on the address tab.
				if ("".equals(Global.LOG_NAME)) {					
					Intent intent = new Intent();
					intent.setClass(this,MainActivity.class);	
					startActivityForResult(intent, 3);
				}else{					
					line1.setVisibility(View.GONE);					
					line2.setVisibility(View.VISIBLE);
					tvTitle.setText(getString(R.string.dizhibo));
					
					title_button2.setText(getString(R.string.bianji));
					title_button2.setVisibility(View.VISIBLE);
					mTabHost.setCurrentTabByTag(TAB_TAG_MY);
				}				
				break;
			// Only the home tab shows line1; every other branch hides it and shows line2 with a
			// title.
			case R.id.radio_button2:
				mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
				line2.setVisibility(View.GONE);					
				line1.setVisibility(View.VISIBLE);
				break;
				
			case R.id.radio_button3:
				// Request code 1 leads onActivityResult to relaunch with flag "1", which is the
				// settings tab.
				if ("".equals(Global.LOG_NAME)) {					
					Intent intent = new Intent();
					intent.setClass(this,MainActivity.class);	
					startActivityForResult(intent, 1);
				}else{
					line1.setVisibility(View.GONE);					
					line2.setVisibility(View.VISIBLE);					
					tvTitle.setText(getString(R.string.settings));
					title_button2.setVisibility(View.INVISIBLE);
					mTabHost.setCurrentTabByTag(TAB_TAG_CUSTOMER);
				}
				break;
			
			
			case R.id.radio_button4: 
				line1.setVisibility(View.GONE);					
				line2.setVisibility(View.VISIBLE);		
				
				title_button2.setVisibility(View.GONE);
				tvTitle.setText(getString(R.string.menu_xiaoxi));
				mTabHost.setCurrentTabByTag(TAB_TAG_XIAOXI);
				break;
		}

	}
	
	
	// 生命双击退出功能
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		// Only the first Back ACTION_DOWN (repeat count 0) is consumed; all other events go to the
		// superclass. For example, presses at 10000 ms and then 11500 ms differ by 1500, which is
		// not over 2000, so the second press exits. A second press at 12500 ms instead shows the
		// toast again and resets mExitTime.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_LONG).show();
				mExitTime = System.currentTimeMillis();
			} else {
				Global.exit();
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;

	}

}
