/*
 * Drives the pickup-point screens under Robolectric. locatedAt plants a GPS last fix and the
 * address the geocoder will return for it. The home screen's nearby line is then polled until the
 * count arrives, and a click on it opens ZTDMapActivity. markers and tap read and click the marker
 * views that sit as children of the map view, keyed by content description and by their Marker
 * tag's title. Each test starts from App.reset in setUp, and most waits go through App.waitFor,
 * whose boolean result the assertions check.
 */
package com.cn.quaroro.ems;

import static com.cn.quaroro.ems.App.click;
import static com.cn.quaroro.ems.App.text;
import static com.cn.quaroro.ems.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.cn.quaroro.ems.tools.BaiduGps;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class PointsTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    /** The device's last fix at lat/lon, in the given district of Beijing. */
    static void locatedAt(double lat, double lon, String district) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix goes onto the shadow of the application's LocationManager, so it is what
        // getLastKnownLocation returns for the GPS provider; a later call replaces it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Admin area and locality both carry the full name 北京市 and only the district varies, yet
        // the map's province spinner is expected to settle on the shorter 北京 item.
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("北京市");
        a.setLocality("北京市");
        a.setSubLocality(district);
        a.setAddressLine(0, "北京市" + district);
        // The geocoder is a private field of LocationClient, reached by reflection on the client
        // that BaiduGps.getInstance holds. getDeclaredField throws NoSuchFieldException if that
        // field is renamed, and setFromLocation makes its shadow answer every reverse lookup with
        // this one address.
        Field geocoder = LocationClient.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(BaiduGps.getInstance(app).mLocationClient)).setFromLocation(Collections.singletonList(a));
    }

    /**
     * Maps each child's content description to the drawable resource it was created from. Every
     * child of the map view must be an ImageView or the cast throws, and two markers with one
     * description leave only the last in the HashMap.
     */
    private static Map<String, Integer> markers(ZTDMapActivity map) {
        MapView view = map.findViewById(R.id.mapforztd);
        Map<String, Integer> icons = new HashMap<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            ImageView marker = (ImageView) view.getChildAt(i);
            icons.put(marker.getContentDescription().toString(), shadowOf(marker.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    /**
     * Clicks every child whose Marker tag carries the title, so duplicates are all clicked and an
     * unknown title clicks nothing without failing. A child with no tag throws
     * NullPointerException at getTitle, and one with another kind of tag throws
     * ClassCastException.
     */
    private static void tap(ZTDMapActivity map, String title) {
        MapView view = map.findViewById(R.id.mapforztd);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (title.equals(((Marker) view.getChildAt(i).getTag()).getTitle())) view.getChildAt(i).performClick();
        }
    }

    @Test
    public void nearbyCountOpensMapWithTypedMarkersCallAndRoute() throws Exception {
        locatedAt(39.9087, 116.3975, "东城区");
        MyEmsActivity home = App.home();
        // The count text arrives asynchronously, so it is polled. 5000 is the radius Backend
        // reports as RADIUS, and 3 is how many points the test expects within it of this fix.
        assertTrue(App.waitFor(() -> "5000米范围内有3个自提点".equals(text(home, R.id.myems_ztd))));
        click(home, R.id.myems_ztd);
        ZTDMapActivity map = App.next(home, ZTDMapActivity.class);

        Map<String, Integer> icons = markers(map);
        // Keys 0 to 2 each get a different drawable, so the icon is chosen per point rather than
        // shared by all markers.
        assertEquals(R.drawable.ems_zt, (int) icons.get("0"));
        assertEquals(R.drawable.sqd_zt, (int) icons.get("1"));
        assertEquals(R.drawable.youzheng_zt, (int) icons.get("2"));

        // Advances the main looper by 500 ms of fake time, so work posted within that delay runs
        // before the spinners are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("北京", ((Spinner) map.findViewById(R.id.ztdprovince)).getSelectedItem().toString());
        assertEquals("北京市", ((Spinner) map.findViewById(R.id.ztdcity)).getSelectedItem().toString());

        // Tapping marker 1 fills the detail panel with its name and phone. The phone button then
        // opens a confirmation dialog, and btn_sure on it starts an ACTION_CALL intent with a tel:
        // URI of the same number.
        tap(map, "1");
        assertEquals("名称：王府井社区自提点", text(map, R.id.txt_ztd_name));
        assertEquals("电话：01065120002", text(map, R.id.txt_ztd_phone));
        click(map, R.id.ztd_phone);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_sure).performClick();
        Intent call = App.started(map);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01065120002", call.getDataString());

        click(map, R.id.ztd_tothere);
        RoutePlanDemo route = App.next(map, RoutePlanDemo.class);
        MapView routeMap = route.findViewById(R.id.map);
        // The route screen's map ends with two children and is centred at latitude 39.915, within
        // 1e-6.
        assertEquals(2, routeMap.getChildCount());
        assertEquals(39.915, routeMap.getMap().getMapStatus().target.latitude, 1e-6);
    }

    @Test
    public void nearbyLocatesAgainBeforeAFixAndSaysWhenNoPoints() throws Exception {
        MyEmsActivity unlocated = App.home();
        click(unlocated, R.id.myems_ztd);
        // Without a fix, the click does not open the map: it shows a locating toast and changes
        // the line's own text instead.
        assertEquals("正在定位，请稍候...", ShadowToast.getTextOfLatestToast());
        assertEquals("正在定位...", text(unlocated, R.id.myems_ztd));

        // With this fix the test expects no point within the radius. The server side then answers
        // result 0, which a home activity built after the fix shows as 附近未获取到自提点.
        locatedAt(40.5, 117.5, "密云区");
        MyEmsActivity home = App.home();
        assertTrue(App.waitFor(() -> "附近未获取到自提点".equals(text(home, R.id.myems_ztd))));
    }

    @Test
    public void mapSearchesByPlaceAndAsksForAPointFirst() throws Exception {
        // Opens the map directly with an empty point list and region extras whose names come in
        // mixed short and long forms (北京市 as province, 北京 as city, 西城 as county).
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ZTDMapActivity.class)
                .putExtra("ztdlist", new ArrayList<>()).putExtra("mylat", 39.9).putExtra("mylon", 116.39)
                .putExtra("prov", "北京市").putExtra("city", "北京").putExtra("county", "西城");
        ZTDMapActivity map = Robolectric.buildActivity(ZTDMapActivity.class, open).setup().get();
        click(map, R.id.ztd_phone);
        assertEquals("请选择自提点", ShadowToast.getTextOfLatestToast());
        // Clears the first toast so the next assertion cannot pass on it; both buttons refuse to
        // act until a point is chosen.
        ShadowToast.reset();
        click(map, R.id.ztd_tothere);
        assertEquals("请选择自提点", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((Spinner) map.findViewById(R.id.ztdcounty)).setSelection(1);
        App.waitFor(() -> true);
        // After the 500 ms idle, item 1 of the county list is 西城区, and the search below combines
        // this county with the typed address.
        assertEquals("西城区", ((Spinner) map.findViewById(R.id.ztdcounty)).getSelectedItem().toString());
        type(map, R.id.ztd_address, "前门");
        // check is called with a null view in place of a button click to run the search. Its
        // result shows up as markers, so the test waits for exactly one.
        map.check(null);
        assertTrue(App.waitFor(() -> markers(map).size() == 1));
        tap(map, "0");
        assertEquals("名称：前门邮政所", text(map, R.id.txt_ztd_name));

        // An address that matches no point leaves no marker to tap and puts 未找到自提点 in the name
        // field instead.
        type(map, R.id.ztd_address, "不存在的路");
        map.check(null);
        assertTrue(App.waitFor(() -> "未找到自提点".equals(text(map, R.id.txt_ztd_name))));

        // a province further down the list: its city and county are matched once their lists load
        Intent hebei = new Intent(open).putExtra("prov", "河北").putExtra("city", "石家庄市").putExtra("county", "桥西区");
        ZTDMapActivity there = Robolectric.buildActivity(ZTDMapActivity.class, hebei).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Spinner county = there.findViewById(R.id.ztdcounty);
        // Null is checked first because the county spinner has no selected item until its list
        // arrives.
        assertTrue(App.waitFor(() -> county.getSelectedItem() != null && "桥西区".equals(county.getSelectedItem().toString())));
    }
}
