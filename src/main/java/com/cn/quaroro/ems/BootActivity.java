/*
 * Shows the usage guide as a swipeable pager of full-screen images, one page per entry in HELP.
 * The anonymous adapter builds an ImageView on demand, adds it to the container and returns that
 * same view as the page key. This is why isViewFromObject can compare by identity and destroyItem
 * can remove the object directly.
 */
package com.cn.quaroro.ems;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 使用指南
 */
public class BootActivity extends Activity {

	/**
	 * Page order follows this array, and getCount returns its length, so adding a drawable here
	 * adds a page.
	 */
	private static final int[] HELP = { R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boot_xml);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return HELP.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(BootActivity.this);
				imageView.setImageResource(HELP[position]);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
