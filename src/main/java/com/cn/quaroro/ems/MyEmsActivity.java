/*
 * Runs a home screen with an auto-advancing image banner, a menu that switches between two
 * layouts, and a button that reports nearby pickup points and opens them on a map. onCreate wires
 * every menu button to one shared click listener, starts location polling, swaps the ViewPager
 * scroller for a slower one, and loads banner images in the background; initimagedata builds the
 * dots and the adapter once those images arrive. A polling thread posts GPS_OVER to
 * messageListener, which matches province and city names against server lists off the main thread
 * and then runs TakeZTD, whose reply sets the button text and zlist. onStart and onStop start and
 * stop a scheduler that advances currentItem every five seconds through handler.
 */
package com.cn.quaroro.ems;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cn.quaroro.ems.model.AddressPojo;
import com.cn.quaroro.ems.model.ZTDItemBean;
import com.cn.quaroro.ems.model.ZTDResultBean;
import com.cn.quaroro.ems.tools.BaiduGps;
import com.cn.quaroro.ems.tools.BaseActivity;
import com.cn.quaroro.ems.tools.NetHelper;
import com.cn.quaroro.ems.tools.ProvinceCityCounty;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的ems界面
 *
 */
public class MyEmsActivity extends BaseActivity {

    /**
     * 自动轮播视图List
     */
    ArrayList<View> list = new ArrayList<View>();
    /**
     * 图片的指示器
     */
    TextView[] textViews;
    /**
     * 自动轮播视图
     */
    ViewPager viewPager;
    /**
     * Holds the last dot built by initimagedata; each loop pass reuses it as a temporary before
     * storing the view in textViews.
     */
    TextView textView;
    /**
     * 滚动容器
     */
    ViewGroup main, group;
    /**
     * 附近自提点
     */
    Button myems_ztd = null;
    /**
     * Created only after the banner views are in list, so getCount never sees a half-filled list.
     */
    private MyAdapter myAdapter = null;
    /**
     * A new single-thread scheduler is made in each onStart and shut down in onStop, so ticks only
     * run while the screen is visible.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Page the banner should show next; ScrollTask writes it on the scheduler thread,
     * onPageSelected writes it on the UI thread, and handler reads it.
     */
    private int currentItem = 0;

    /**
     * 头部菜单按钮
     */
    private Button xiadan = null;
    private Button chaxun = null;
    private Button dingdan = null;
    private Button jilu = null;
    private Button gongju = null;
    private Button shezhi = null;

    /**
     * Second button set for the vertical layout; each opens the same screen as its counterpart in
     * the first set.
     */
    private Button xiadan2 = null;
    private Button chaxun2 = null;
    private Button dingdan2 = null;
    private Button jilu2 = null;
    private Button gongju2 = null;
    private Button shezhi2 = null;

    /**
     * 横竖两种菜单布局及切换按钮
     */
    private LinearLayout line_heng;
    /**
     * Only one of line_heng and line_shu is visible at a time; the title button swaps them.
     */
    private LinearLayout line_shu;
    /**
     * Belongs to the parent tab activity's layout, not to this one; onCreate takes it from there
     * and attaches this screen's listener.
     */
    private Button ems_title_button;

    /**
     * Installed into the ViewPager by reflection so page changes use a fixed duration.
     */
    private FixedSpeedScroller mScroller;
    private BaiduGps baiduGps = null;
    /**
     * What value the polling thread sends once a location exists or ten seconds have passed.
     */
    private static final int GPS_OVER = 2;
    /**
     * Set once a location has been handled; until then the points button restarts location instead
     * of opening the map.
     */
    private boolean isGPSOVER = false;
    private boolean isMAPOVER = false;
    /**
     * Starts empty, so opening the map before a successful reply passes an empty list; replaced by
     * the server's result list.
     */
    List<ZTDItemBean> zlist = new LinkedList<ZTDItemBean>();
    /**
     * lati, lonn, prov, city and county are filled from the location fix; prov and city are later
     * overwritten with the server's own spelling.
     */
    Double lati;
    Double lonn;
    String prov;
    String city;
    String county;
    /**
     * Filled on the background thread in messageListener and used only there to normalise names.
     */
    private List<AddressPojo> provinceList = null;
    private List<AddressPojo> cityList = null;
    private List<AddressPojo> countyList = null;

    /**
     * Created with the activity on the main thread, so this runs there and may move the pager; the
     * move animates through mScroller.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }
    };
    /**
     * Receives GPS_OVER on the main thread and turns the location fix into a nearby-points
     * request.
     */
    private Handler messageListener = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GPS_OVER: {

                    // The polling thread also sends GPS_OVER after ten seconds without a fix;
                    // these checks drop that case, leaving the status text as it was.
                    if (baiduGps == null)
                        break;
                    if (baiduGps.getBdLocation() == null)
                        break;
                    try {
                        // Set before any network work, so the map button opens even if the later
                        // lookups fail.
                        isGPSOVER = true;
                        myems_ztd.setText("正在获取位附近自提点...");
                        // Copied into locals so the later UI runnable can use them; appending an
                        // empty string turns a null field into the text null.
                        String lat = baiduGps.getBdLocation().getLatitude() + "";
                        String lot = baiduGps.getBdLocation().getLongitude() + "";
                        String address = baiduGps.getBdLocation().getAddrStr() + "";
                        prov = baiduGps.getBdLocation().getProvince() + "";
                        city = baiduGps.getBdLocation().getCity() + "";
                        county = baiduGps.getBdLocation().getDistrict() + "";
                        lati = baiduGps.getBdLocation().getLatitude();
                        lonn = baiduGps.getBdLocation().getLongitude();
                        Log.e("lion", prov + city + county);
                        // the lists come from the server, so they are fetched off the main thread
                        new Thread() {
                            public void run() {
                                try {
                                    // Called with null parent arguments to get the province-level
                                    // list whose entries are matched below.
                                    provinceList = new ProvinceCityCounty(
                                            MyEmsActivity.this).getAddressList1(null, null,
                                            false);
                                    // Stays an empty AddressPojo if nothing matches; when several
                                    // entries match, the last one wins.
                                    AddressPojo p = new AddressPojo();
                                    for (int i = 0; i < provinceList.size(); i++) {
                                        // Matching works in both directions so a short name and a
                                        // full name still match, for example a list entry
                                        // Guangdong against a located name Guangdong Province.
                                        if (provinceList.get(i).getValue().contains(prov)
                                                || prov.contains(provinceList.get(i).getValue())) {
                                            prov = provinceList.get(i).getValue();
                                            p = provinceList.get(i);
                                        }
                                    }
                                    // The city list is requested for the province chosen above, so
                                    // an unmatched province yields cities for an empty
                                    // AddressPojo.
                                    cityList = new ProvinceCityCounty(
                                            MyEmsActivity.this).getAddressList1(
                                            "https://shipping.courier.example:8000/ems-mobile/json/API/city", p, false);
                                    // Same two-way match as for provinces; city keeps the located
                                    // text when nothing matches.
                                    for (int i = 0; i < cityList.size(); i++) {
                                        if (cityList.get(i).getValue().contains(city)
                                                || city.contains(cityList.get(i).getValue()))
                                            city = cityList.get(i).getValue();
                                    }

                                    // The AsyncTask is created and started back on the UI thread;
                                    // arguments are lat, lon, empty address, type 0, province,
                                    // city and empty county.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            TakeZTD takeZTD = new TakeZTD();
                                            takeZTD.execute(lat, lot, "", "0", prov, city, "");
                                        }
                                    });
                                } catch (Exception e) {
                                    // Any failure here leaves the button showing the fetching text
                                    // and zlist empty.
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the shared Global.activities list.
        Global.activities.add(this);
        // Inflated before setContentView so group and viewPager can be looked up from the inflated
        // tree.
        main = (ViewGroup) getLayoutInflater().inflate(R.layout.my_ems, null);
        group = (ViewGroup) main.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) main.findViewById(R.id.viewPager);
        setContentView(main);

        xiadan = (Button) findViewById(R.id.xiadan);
        xiadan.setOnClickListener(onClickListener);
        chaxun = (Button) findViewById(R.id.chaxun);
        chaxun.setOnClickListener(onClickListener);
        dingdan = (Button) findViewById(R.id.dingdan);
        dingdan.setOnClickListener(onClickListener);
        jilu = (Button) findViewById(R.id.jilu);
        jilu.setOnClickListener(onClickListener);
        gongju = (Button) findViewById(R.id.gongju);
        gongju.setOnClickListener(onClickListener);
        shezhi = (Button) findViewById(R.id.shezhi);
        shezhi.setOnClickListener(onClickListener);

        xiadan2 = (Button) findViewById(R.id.xiadan2);
        xiadan2.setOnClickListener(onClickListener);
        chaxun2 = (Button) findViewById(R.id.chaxun2);
        chaxun2.setOnClickListener(onClickListener);
        dingdan2 = (Button) findViewById(R.id.dingdan2);
        dingdan2.setOnClickListener(onClickListener);
        jilu2 = (Button) findViewById(R.id.jilu2);
        jilu2.setOnClickListener(onClickListener);
        gongju2 = (Button) findViewById(R.id.gongju2);
        gongju2.setOnClickListener(onClickListener);
        shezhi2 = (Button) findViewById(R.id.shezhi2);
        shezhi2.setOnClickListener(onClickListener);

        myems_ztd = (Button) findViewById(R.id.myems_ztd);
        myems_ztd.setOnClickListener(onClickListener);
        getMyLation();

        line_heng = (LinearLayout) findViewById(R.id.line_heng);
        line_shu = (LinearLayout) findViewById(R.id.line_shu);
        // Requires the parent activity to be a TabsActivity; any other parent makes this cast
        // throw.
        ems_title_button = ((TabsActivity) getParent()).ems_title_button;
        ems_title_button.setOnClickListener(onClickListener);

        // 通过反射替换ViewPager的滚动器以控制翻页速度
        try {
            // Looks up the private scroller field of ViewPager; if the field is missing the
            // exception is caught and the default scroller stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(viewPager.getContext(),
                    new AccelerateInterpolator());
            // Each page change, animated or from the timer, takes 500 ms.
            mScroller.setmDuration(500);
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager.setOnPageChangeListener(new MyListener());
        // Runs last, so the adapter is set only after the image task finishes.
        AsyncData();

    }

    /**
     * 获取当前地理位置经纬度的方法
     */
    private void getMyLation() {
        myems_ztd.setText("正在定位...");
        // Starts a location request; the fix appears later on the shared instance and is read by
        // polling.
        baiduGps = BaiduGps.getInstance(getApplicationContext());
        baiduGps.getLocation();
        new Thread() {
            public void run() {
                Long time = System.currentTimeMillis();
                // Spins until a fix exists or ten seconds pass, then sends GPS_OVER either way;
                // each call starts its own thread.
                while (true) {
                    Long passTime = System.currentTimeMillis() - time;
                    if ((passTime < 1000 * 10) && (baiduGps.getBdLocation() == null)) {
                        continue;
                    } else {
                        break;
                    }
                }
                messageListener.sendEmptyMessage(GPS_OVER);
            }
        }.start();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.xiadan:
                    // When Global.LOG_NAME is empty, MainActivity is opened for request 3 and
                    // onActivityResult opens the order screen on result 1.
                    if ("".equals(Global.LOG_NAME)) {
                        intent.setClass(MyEmsActivity.this, MainActivity.class);
                        startActivityForResult(intent, 3);
                    } else {
                        intent.setClass(MyEmsActivity.this,
                                MyOneKeyOrderActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.chaxun:
                    intent.setClass(MyEmsActivity.this,
                            MailQueryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.dingdan:

                    // Same pattern with request 5; a result of 1 then opens
                    // MyOrderQueryExpandActivity.
                    if ("".equals(Global.LOG_NAME)) {
                        intent.setClass(MyEmsActivity.this, MainActivity.class);
                        startActivityForResult(intent, 5);
                    } else {
                        intent.setClass(MyEmsActivity.this,
                                MyOrderQueryExpandActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.jilu:
                    // ExpandActivity gets flag 2 and request 6; a result of 3 brings back a
                    // no-records toast.
                    bundle.putString("flag", "2");
                    intent.putExtras(bundle);
                    intent.setClass(MyEmsActivity.this,
                            ExpandActivity.class);
                    startActivityForResult(intent, 6);
                    break;
                case R.id.gongju:
                    intent.setClass(MyEmsActivity.this, ForbiddenActivity.class);
                    startActivity(intent);
                    break;
                case R.id.shezhi:
                    intent.setClass(MyEmsActivity.this, TimeQueryActivity.class);
                    startActivity(intent);
                    break;
                // The six cases from here mirror the first button set so both layouts behave the
                // same.
                case R.id.xiadan2:
                    if ("".equals(Global.LOG_NAME)) {
                        intent.setClass(MyEmsActivity.this, MainActivity.class);
                        startActivityForResult(intent, 3);
                    } else {
                        intent.setClass(MyEmsActivity.this,
                                MyOneKeyOrderActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.chaxun2:
                    intent.setClass(MyEmsActivity.this,
                            MailQueryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.dingdan2:
                    if ("".equals(Global.LOG_NAME)) {
                        intent.setClass(MyEmsActivity.this, MainActivity.class);
                        startActivityForResult(intent, 5);
                    } else {
                        intent.setClass(MyEmsActivity.this,
                                MyOrderQueryExpandActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.jilu2:
                    bundle.putString("flag", "2");
                    intent.putExtras(bundle);
                    intent.setClass(MyEmsActivity.this,
                            ExpandActivity.class);
                    startActivityForResult(intent, 6);
                    break;
                case R.id.gongju2:
                    intent.setClass(MyEmsActivity.this, ForbiddenActivity.class);
                    startActivity(intent);
                    break;
                case R.id.shezhi2:
                    intent.setClass(MyEmsActivity.this, TimeQueryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.myems_ztd:
                    // Before a fix is handled, tapping shows a wait toast and starts another
                    // polling thread.
                    if (isGPSOVER == false) {
                        Toast.makeText(MyEmsActivity.this, "正在定位，请稍候...",
                                Toast.LENGTH_SHORT).show();
                        getMyLation();
                    } else {
                        Intent ite = new Intent(MyEmsActivity.this,
                                ZTDMapActivity.class);
                        Bundle bd = new Bundle();
                        // Passes the current points list, the located coordinates and the
                        // normalised names to the map screen.
                        bd.putSerializable("ztdlist", (Serializable) zlist);
                        bd.putDouble("mylat", lati);
                        bd.putDouble("mylon", lonn);
                        bd.putString("prov", prov);
                        bd.putString("city", city);
                        bd.putString("county", county);
                        ite.putExtras(bd);
                        MyEmsActivity.this.startActivity(ite);
                    }
                    break;

                case R.id.ems_title_button:
                    // Toggles between horizontal and vertical menus and swaps the title button
                    // background to match.
                    if (line_heng.getVisibility() == View.GONE) {
                        line_heng.setVisibility(View.VISIBLE);
                        line_shu.setVisibility(View.GONE);
                        ems_title_button.setBackgroundResource(R.drawable.ems_tiitlebut);
                    } else {
                        line_heng.setVisibility(View.GONE);
                        line_shu.setVisibility(View.VISIBLE);
                        ems_title_button.setBackgroundResource(R.drawable.ems_tiitlebut1);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @function 回调函数接收数据
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch pairs a request code with the result code that means continue; other
        // combinations are ignored.
        if (requestCode == 3 && resultCode == 1) {
            Intent intent = new Intent();
            intent.setClass(MyEmsActivity.this, MyOneKeyOrderActivity.class);
            startActivity(intent);
        } else if (requestCode == 6 && resultCode == 3) {
            Toast.makeText(MyEmsActivity.this, "没有查询记录！", Toast.LENGTH_LONG).show();
        } else if (requestCode == 4 && resultCode == 1) {
            Intent intent = new Intent();
            intent.setClass(MyEmsActivity.this, SettingActivity.class);
            startActivity(intent);
        } else if (requestCode == 5 && resultCode == 1) {
            Intent intent = new Intent();
            intent.setClass(MyEmsActivity.this, MyOrderQueryExpandActivity.class);
            startActivity(intent);
        }
    }

    /**
     * @function 填充自动轮播视图
     */
    private void initimagedata() {
        // 添加圆点图片
        textViews = new TextView[list.size() - 1];
        // One dot fewer than views because the last view repeats the first; three files give four
        // views and three dots, and the single fallback view gives none.
        for (int i = 0; i < list.size() - 1; i++) {
            textView = new TextView(this);
            // Each dot is 15 by 15 pixels.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(15, 15);
            textViews[i] = textView;
            textView.setLayoutParams(params);
            // The first dot starts highlighted to match page 0.
            if (i == 0) {
                textViews[i].setBackgroundResource(R.drawable.bg_record_number);
            } else {
                textViews[i]
                        .setBackgroundResource(R.drawable.camera_shot_normal);
            }
            group.addView(textViews[i]);
        }
        myAdapter = new MyAdapter();
        viewPager.setAdapter(myAdapter);
    }

    /**
     * 异步加载本地广告图片
     */
    public void AsyncData() {
        new AsyncTask<Object, Void, List<View>>() {

            @Override
            protected List<View> doInBackground(Object... objects) {
                // Each readable file under ems/images on external storage becomes a full-stretch
                // ImageView; a file that fails is skipped.
                List<View> imageList = new ArrayList<View>();
                try {

                    File dirFile = new File(Environment
                            .getExternalStorageDirectory() + File.separator + "ems/images/");
                    File[] files = dirFile.listFiles();
                    if (files != null) {

                        for (int i = 0; i < files.length; i++) {
                            try {

                                ImageView imageView = new ImageView(
                                        MyEmsActivity.this);
                                Drawable image = Drawable
                                        .createFromPath(files[i].getPath());
                                imageView.setImageDrawable(image);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageList.add(imageView);
                            } catch (Exception e) {
                            }
                        }
                        // 末尾再补一张首图，用于循环轮播
                        ImageView imageView = new ImageView(MyEmsActivity.this);
                        // Repeats the first file as a final page for the loop; an empty folder
                        // makes files[0] throw, the outer catch returns the empty list, and the
                        // fallback image is used.
                        Drawable image = Drawable.createFromPath(files[0].getPath());
                        imageView.setImageDrawable(image);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageList.add(imageView);
                        return imageList;
                    }
                } catch (Exception e) {
                }
                return imageList;
            }

            protected void onPostExecute(List<View> imageList) {
                // With no images, a single built-in picture is shown instead.
                if (imageList != null && imageList.size() > 0) {
                    list.clear();
                    list.addAll(imageList);
                } else {

                    ImageView imageView2 = new ImageView(MyEmsActivity.this);
                    imageView2.setImageResource(R.drawable.pic2);
                    list.add(imageView2);
                    imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // Runs on the UI thread after list is filled, building the dots and attaching the
                // adapter.
                initimagedata();
                super.onPostExecute(imageList);
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Each position maps to the same View object in list, so a view is added and removed rather
     * than rebuilt.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A page object is its own view, so identity is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(list.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(list.get(position));
            return list.get(position);
        }
    }

    class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

            // Reaching the duplicate last page jumps to page 0 without animation so the loop looks
            // seamless; with four views, page 3 becomes 0.
            if (arg0 == list.size() - 1) {
                arg0 = 0;
                viewPager.setCurrentItem(arg0, false);
            }
            currentItem = arg0;

            // Highlights the dot for the current page and resets all others; with the single
            // fallback view there are no dots.
            for (int i = 0; i < textViews.length; i++) {
                textViews[arg0].setBackgroundResource(R.drawable.bg_record_number);
                if (arg0 != i) {
                    textViews[i]
                            .setBackgroundResource(R.drawable.camera_shot_normal);

                }
            }
        }
    }

    @Override
    protected void onStart() {
        // The first tick comes after one second, then every five seconds.
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        // 每5秒轮播到下一张
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops further ticks; a new scheduler is made on the next onStart.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            synchronized (viewPager) {
                // Wraps by the view count; with four views the order is 0, 1, 2, 3, 0, and page 3
                // also triggers the reset in onPageSelected.
                currentItem = (currentItem + 1) % list.size();
                // The pager is only moved from the handler, which runs on the UI thread.
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * 解析数据
     */
    public String resState(String res) {
        // Returns the result field as text, or an empty string when the reply is not JSON or has
        // no result field.
        String st = "";
        try {
            JSONObject json = new JSONObject(res);
            st = json.get("result").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return st;
    }

    class TakeZTD extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            // Argument order must match the execute call in messageListener.
            String lat = arg0[0];
            String lon = arg0[1];
            String address = arg0[2];
            String type = arg0[3];
            String provName = arg0[4];
            String cityName = arg0[5];
            String countyName = arg0[6];
            // The seven values are appended to the query string as given.
            String httpUrl = "https://agent.courier.example/ToPoinAction/findZitidianToPhone?lat="
                    + lat
                    + "&lon="
                    + lon
                    + "&address="
                    + address
                    + "&type="
                    + type
                    + "&provName="
                    + provName
                    +
                    "&cityName="
                    + cityName
                    + "&countyName=" + countyName;
            // NetHelper.doGet returns the reply text, which onPostExecute checks for a failure
            // suffix.
            String str = NetHelper.doGet(httpUrl);
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failure is recognised by this text at the end of the NetHelper result, or by a
            // reply with no result field. Any other reply goes on to JSON handling.
            if (result.endsWith("请求服务器失败") || "".equals(resState(result))) {
                myems_ztd.setText("获取附近自提点失败!");
                return;
            } else if (resState(result).equals("0")) {
                myems_ztd.setText("附近未获取到自提点");
            } else {
                // The whole reply is lowercased before parsing so its keys match the bean fields;
                // values are lowercased too.
                ZTDResultBean zrb = JSON.parseObject(result.toLowerCase(),
                        ZTDResultBean.class);
                // Only the first success entry is read, both for the list and for the distance.
                if (zrb.getBody().getSuccess().get(0).getResult().size() == 0) {
                    myems_ztd.setText("附近未获取到自提点");
                } else {
                    zlist = zrb.getBody().getSuccess().get(0).getResult();
                    // The distance text is parsed as a double and cut to whole metres, so 1500.7
                    // becomes 1500.
                    String ztdtext = (int)Double.parseDouble(zrb.getBody().getSuccess().get(0).getDistance())
                            + "米范围内有"
                            + zrb.getBody().getSuccess().get(0).getResult().size()
                            + "个自提点";
                    myems_ztd.setText(ztdtext);
                    isMAPOVER = true;
                }
            }
        }
    }
}
