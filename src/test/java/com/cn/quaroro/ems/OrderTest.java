/*
 * Covers the logged-in address book and ordering flows, plus the time-limit, forbidden-items and
 * place-lookup screens. Most tests first create an account on the backend and log in through the
 * login screen, which sets Global.LOG_NAME and Global.M_ACCESSID. The helpers then post to the
 * backend with those values to seed or check server data. Location is faked with a last GPS fix
 * and a geocoder reply installed on the BaiduGps singleton's client. Spinners are driven by
 * selecting items and waiting for the dependent lists to reload.
 */
package com.cn.quaroro.ems;

import static com.cn.quaroro.ems.App.click;
import static com.cn.quaroro.ems.App.text;
import static com.cn.quaroro.ems.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.db.dao.AddressDao;
import com.cn.quaroro.ems.model.AddressBook;
import com.cn.quaroro.ems.model.AddressPojo;
import com.cn.quaroro.ems.model.User;
import com.cn.quaroro.ems.tools.BaiduGps;
import com.cn.quaroro.ems.tools.ProvinceCityCounty;
import com.baidu.location.LocationClient;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class OrderTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    private static void signIn(String name) throws Exception {
        // Each test passes its own mobile, so server-side entries and orders made by one test do
        // not mix with another's.
        App.account(name, "secret0");
        App.login(name, "secret0");
    }

    /** An entry made on the server, as another device of the same user would. */
    private static void entry(String name, String mobile) throws Exception {
        // Uses the logName and accessId left in Global by login, so it works only after signIn.
        // operate "I" adds one entry in Xicheng, Beijing, with province, city and county codes 11,
        // 1101 and 110102.
        App.post("addressbook", "logName", Global.LOG_NAME, "accessId", Global.M_ACCESSID, "operate", "I",
                "name", name, "nickname", "家", "mobile", mobile, "prov", "北京", "provCode", "11", "city", "北京市",
                "cityCode", "1101", "county", "西城区", "countyCode", "110102", "street", "西长安街2号");
    }

    /** The device's last fix and its address: Dongcheng, Beijing. */
    private static void locatedInDongcheng() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two parts are set: the LocationManager's last GPS fix, and the reply of the geocoder
        // inside the location client, which turns any fix into the Dongcheng address.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("北京市");
        a.setLocality("北京市");
        a.setSubLocality("东城区");
        a.setThoroughfare("东长安街");
        a.setSubThoroughfare("1号");
        a.setAddressLine(0, "北京市东城区东长安街1号");
        // The geocoder is a private field of LocationClient, reached by reflection on the client
        // held by BaiduGps.getInstance. App.reset drops that singleton, so this must run after
        // reset for the stubbed client to be the one the screens use.
        Field geocoder = LocationClient.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Object client = BaiduGps.getInstance(app).mLocationClient;
        shadowOf((Geocoder) geocoder.get(client)).setFromLocation(Collections.singletonList(a));
    }

    private static boolean selected(Spinner s, String value) {
        // Returns false until the spinner has a selection, so it is safe to poll while lists are
        // still loading.
        return s.getSelectedItem() != null && value.equals(s.getSelectedItem().toString());
    }

    private static void pick(Spinner s, String value) {
        assertTrue(App.waitFor(() -> s.getAdapter() != null));
        // Every matching position is selected in turn, so the last match wins. If none matches,
        // the final wait fails at its deadline.
        for (int i = 0; i < s.getCount(); i++) {
            if (value.equals(s.getItemAtPosition(i).toString())) s.setSelection(i);
        }
        assertTrue(App.waitFor(() -> selected(s, value)));
    }

    private static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    private static View row(ListView l, int i) {
        // Renders row i anew from the adapter, with no view to reuse.
        return l.getAdapter().getView(i, null, l);
    }

    @Test
    public void addressTabListsEditsAndDeletes() throws Exception {
        signIn("13800000011");
        entry("李四", "13900000011");
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ((RadioGroup) tabs.findViewById(R.id.main_tab)).check(R.id.radio_button1);
        AddressActivity book = App.tab(tabs, AddressActivity.class);
        ListView l = list(book, R.id.myAddressList);
        // The tab loads the user's entries from the backend, so the entry posted by entry()
        // appears once the reply arrives.
        assertTrue(App.waitFor(() -> l.getAdapter().getCount() == 1));
        assertEquals("李四", text(row(l, 0), R.id.txltjname));

        // Tapping an entry opens SaveAddressActivity for editing, marked by one_address set to
        // "address".
        l.performItemClick(row(l, 0), 0, 0);
        Intent edit = App.startedForResult(book).intent;
        assertEquals(SaveAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("address", edit.getStringExtra("one_address"));
        click(book, R.id.addAddress);
        assertEquals(SaveAddressActivity.class.getName(), App.startedForResult(book).intent.getComponent().getClassName());

        // The launcher's title_button2 switches the tab into edit mode, showing a delete image on
        // each row.
        tabs.title_button2.performClick();
        View editing = row(l, 0);
        assertEquals(View.VISIBLE, editing.findViewById(R.id.img11).getVisibility());
        editing.findViewById(R.id.img11).performClick();
        assertEquals("您确定要删除这条地址信息吗?", App.dialogMessage());
        // Confirming sends the delete request. The list still holds the row until the reply
        // arrives; it then shows the success toast and empties, and the server no longer lists the
        // entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("the reply comes later; the screen stays live", 1, l.getAdapter().getCount());
        assertTrue(App.waitForToast("通讯录信息操作成功"));
        assertEquals(0, l.getAdapter().getCount());
        assertFalse(App.post("queryaddrbook", "logName", Global.LOG_NAME, "accessId", Global.M_ACCESSID).contains("李四"));

        // the stored address book of one user goes; another user's stays
        AddressDao dao = DaoFactory.getInstance().getAddressDao(book);
        // Two local address books are saved under different users; deleting the one found for
        // 13800000011 must not touch the one for 13800000099.
        for (String user : new String[] { "13800000011", "13800000099" }) {
            AddressBook b = new AddressBook();
            b.setLogName(user);
            b.setMobile(user);
            b.setName("李四");
            dao.saveAddressBook(b);
        }
        dao.deleteAddressBook(User.findAddressBook(book, "13800000011"));
        assertNull(User.findAddressBook(book, "13800000011"));
        assertNotNull(User.findAddressBook(book, "13800000099"));
    }

    @Test
    public void saveAddressFillsFromContactAndLocationAndSaves() throws Exception {
        signIn("13800000012");
        locatedInDongcheng();
        MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME });
        contact.addRow(new Object[] { "13900000012", "王五" });
        // Every query against the contacts authority returns the one-row cursor, whatever URI the
        // screen asks for, so the picked contact is 王五 with 13900000012.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return contact; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });

        SaveAddressActivity save = Robolectric.buildActivity(SaveAddressActivity.class).setup().get();
        Spinner province = save.findViewById(R.id.province), county = save.findViewById(R.id.county);
        // The province spinner fills asynchronously, so the screen is used only once the spinner
        // has an adapter.
        assertTrue(App.waitFor(() -> province.getAdapter() != null));
        click(save, R.id.selectFromPhoneText);
        assertEquals(Intent.ACTION_PICK, App.startedForResult(save).intent.getAction());
        // The picker's reply is delivered under request code 11 with RESULT_OK and a contact data
        // URI; the screen reads the name and number from the cursor.
        shadowOf(save).callOnActivityResult(11, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("王五", text(save, R.id.name));
        assertEquals("13900000012", text(save, R.id.mobile));

        // btnyao locates the device: the county spinner moves to 东城区, and the street receives the
        // thoroughfare followed by its number, 东长安街1号.
        click(save, R.id.btnyao);
        assertTrue(App.waitFor(() -> selected(county, "东城区")));
        assertEquals("东长安街1号", text(save, R.id.street));
        type(save, R.id.nickname, "公司");
        // Submitting sets result code 1 and saves the entry to the backend with the located county
        // code 110101.
        click(save, R.id.btSubmit);
        assertEquals(1, shadowOf(save).getResultCode());
        String saved = App.post("queryaddrbook", "logName", Global.LOG_NAME, "accessId", Global.M_ACCESSID);
        assertTrue(saved.contains("王五") && saved.contains("\"countyCode\":\"110101\""));

        // The greedy .* picks the last sid in the reply; with a single entry, that is this one.
        String sid = saved.replaceAll(".*\"sid\":\"(\\d+)\".*", "$1");
        Intent edit = new Intent().putExtra("one_address", "address").putExtra("sid", sid).putExtra("name", "王五");
        // Opening with one_address and a sid loads the entry from the backend, so the nickname 公司
        // comes back. A blank name is then refused with the length message, and the screen stays
        // open.
        SaveAddressActivity again = Robolectric.buildActivity(SaveAddressActivity.class, edit).setup().get();
        assertTrue(App.waitFor(() -> "王五".equals(text(again, R.id.name))));
        assertEquals("公司", text(again, R.id.nickname));
        type(again, R.id.name, "");
        click(again, R.id.btSubmit);
        assertEquals("姓名长度必须在1到50之间", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void oneKeyOrderPicksSenderConfirmsAndPlaces() throws Exception {
        signIn("13800000013");
        entry("赵六", "13900000013");
        MyEmsActivity home = App.home();
        click(home, R.id.xiadan);
        MyOneKeyOrderActivity order = App.next(home, MyOneKeyOrderActivity.class);
        Spinner county = order.findViewById(R.id.ordercounty);
        assertTrue(App.waitFor(() -> ((Spinner) order.findViewById(R.id.orderprovince)).getAdapter() != null));

        // The sender can be picked from the address book: the picker opens for a result with from
        // set to "addressList", and its result is passed back under request code 1.
        click(order, R.id.defaultAddressMessage);
        Intent pick = App.startedForResult(order).intent;
        assertEquals("addressList", pick.getStringExtra("from"));
        OneKeyOrderPhoneActivity book = Robolectric.buildActivity(OneKeyOrderPhoneActivity.class, pick).setup().get();
        ListView l = list(book, R.id.nameAndPhone);
        assertTrue(App.waitFor(() -> l.getAdapter().getCount() == 1));
        l.performItemClick(row(l, 0), 0, 0);
        shadowOf(order).callOnActivityResult(1, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        assertEquals("赵六", text(order, R.id.senderName));
        // The picked entry fills the sender fields and, once the spinners reload, selects county
        // 西城区.
        assertTrue(App.waitFor(() -> selected(county, "西城区")));
        type(order, R.id.senderName, "赵六一");

        // A first submit followed by a cancelled reply under request code 0 must leave the form
        // usable, so the second submit opens the confirmation again.
        click(order, R.id.myOneKeySubmit);
        shadowOf(order).callOnActivityResult(0, Activity.RESULT_CANCELED, null); // backed out of the dialog
        click(order, R.id.myOneKeySubmit);
        Intent ask = App.startedForResult(order).intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        // The confirm button is found by layout position: the third child of tv_page_dialog's
        // parent, then that child's first child. A change to that layout breaks this lookup.
        View yes = ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.tv_page_dialog).getParent()).getChildAt(2)).getChildAt(0);
        yes.performClick();
        // The dialog's result is passed back under request code 0. Placing the order ends in the
        // 下单成功！ dialog, and the backend's order list holds the edited sender name, not the
        // address-book one.
        shadowOf(order).callOnActivityResult(0, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(App.waitFor(() -> App.dialogMessage().equals("下单成功！")));
        assertTrue("the sender is the one on the form",
                App.post("orderquery", "logName", Global.LOG_NAME, "accessId", Global.M_ACCESSID, "page", "1").contains("赵六一"));
    }

    @Test
    public void orderChecksEachMissingField() throws Exception {
        signIn("13800000014");
        MyOneKeyOrderActivity order = Robolectric.buildActivity(MyOneKeyOrderActivity.class).setup().get();
        Spinner province = order.findViewById(R.id.orderprovince), county = order.findViewById(R.id.ordercounty);
        // Fields are checked in the order sender name, mobile, province, street. Each submit fills
        // in one more field, so each toast names the next missing one, and no screen is ever
        // started.
        type(order, R.id.senderName, "");
        type(order, R.id.senderMobile, "");
        type(order, R.id.orderstreet, "");
        click(order, R.id.myOneKeySubmit);
        assertEquals("请输入寄件人信息！", ShadowToast.getTextOfLatestToast());
        type(order, R.id.senderName, "钱七");
        click(order, R.id.myOneKeySubmit);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        type(order, R.id.senderMobile, "13900000014");
        click(order, R.id.myOneKeySubmit);
        assertEquals("请选择省信息！", ShadowToast.getTextOfLatestToast());
        // Waiting for 东城区 makes sure the city and county lists have reloaded before the next
        // submit.
        pick(province, "北京");
        assertTrue(App.waitFor(() -> selected(county, "东城区")));
        click(order, R.id.myOneKeySubmit);
        assertEquals("请输入街道地址信息！", ShadowToast.getTextOfLatestToast());
        assertNull(App.started(order));
    }

    @Test
    public void locatingStoresTheLocatedCountyCode() throws Exception {
        signIn("13800000015");
        locatedInDongcheng();
        MyOneKeyOrderActivity order = Robolectric.buildActivity(MyOneKeyOrderActivity.class).setup().get();
        Spinner province = order.findViewById(R.id.orderprovince), city = order.findViewById(R.id.ordercity);
        assertTrue(App.waitFor(() -> province.getAdapter() != null));
        // A Hebei city is chosen first, so the stored codes can only be Beijing's if locating
        // replaced them.
        pick(province, "河北"); // a city of another province chosen before the fix
        assertTrue(App.waitFor(() -> selected(city, "石家庄市")));
        // Locating writes the full address line into the street field. It stores the user's
        // address book with city 1101 and county 110101, taken from the location rather than from
        // the earlier spinner choice.
        click(order, R.id.ordergetGps);
        assertTrue(App.waitFor(() -> "北京市东城区东长安街1号".equals(text(order, R.id.orderstreet))));
        AddressBook stored = User.findAddressBook(order, "13800000015");
        assertEquals("1101", stored.getCityCode());
        assertEquals("110101", stored.getCountyCode());
    }

    @Test
    public void myOrdersPageOpenResultsAndCancel() throws Exception {
        signIn("13800000020");
        // Nine orders are created on the backend before the list opens; the first load then shows
        // ten rows.
        for (int i = 0; i < 9; i++) {
            App.post("createorder", "logName", Global.LOG_NAME, "accessId", Global.M_ACCESSID,
                    "sendName", "孙八", "sendMobile", "13900000020");
        }
        MyOrderQueryExpandActivity orders = Robolectric.buildActivity(MyOrderQueryExpandActivity.class).setup().get();
        ListView l = list(orders, R.id.myorderqueryexpendlist);
        assertTrue(App.waitFor(() -> l.getAdapter().getCount() == 10));
        assertEquals("已受理", text(row(l, 0), R.id.orderqueryorderstatus));

        // Clicking an accepted order asks to cancel it. After the reply's toast, the list reloads
        // with row 0 shown as 已撤单 and still ten rows.
        l.getOnItemClickListener().onItemClick(l, row(l, 0), 0, 0);
        assertEquals("您确定要进行撤单操作吗?", App.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.waitForToast("撤单成功"));
        assertTrue(App.waitFor(() -> l.getAdapter().getCount() == 10 && "已撤单".equals(text(row(l, 0), R.id.orderqueryorderstatus))));

        // Reloading shows twelve rows. The dialog shadow is reset so the test can show that rows 9
        // to 11 open no cancel dialog; the newest intent they start opens the result screen with
        // two mail numbers.
        orders.initData();
        assertTrue(App.waitFor(() -> l.getAdapter().getCount() == 12));
        ShadowAlertDialog.reset();
        for (int i = 9; i < 12; i++) {
            l.getOnItemClickListener().onItemClick(l, row(l, i), i, i);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent results = App.started(orders);
        assertEquals(ExpandActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(2, results.getStringArrayListExtra("mailNums").size());
    }

    @Test
    public void timeQueryShowsHoursOrNotServed() {
        MyEmsActivity home = App.home();
        click(home, R.id.shezhi);
        TimeQueryActivity q = App.next(home, TimeQueryActivity.class);
        Spinner sp = q.findViewById(R.id.senderProvince), sc = q.findViewById(R.id.senderCity),
                rp = q.findViewById(R.id.receiverProvince), rc = q.findViewById(R.id.receiverCity);
        // The wait covers both the province list and the default Beijing cities for sender and
        // receiver before the first query.
        assertTrue(App.waitFor(() -> sp.getAdapter() != null && sp.getCount() > 0 && selected(sc, "北京市") && selected(rc, "北京市")));
        click(q, R.id.timeQueryButton);
        assertTrue(App.waitFor(() -> "48小时".equals(text(q, R.id.timeQueryResult))));

        // Receiver province positions 1 and 4 have 上海市 and 拉萨市 as their first cities. Those pairs
        // give 96 hours and then the not-served message.
        rp.setSelection(1);
        assertTrue(App.waitFor(() -> selected(rc, "上海市")));
        click(q, R.id.timeQueryButton);
        assertTrue(App.waitFor(() -> "96小时".equals(text(q, R.id.timeQueryResult))));

        rp.setSelection(4);
        assertTrue(App.waitFor(() -> selected(rc, "拉萨市")));
        click(q, R.id.timeQueryButton);
        assertTrue(App.waitFor(() -> "该区域间不开办经济快递业务".equals(text(q, R.id.timeQueryResult))));

        // Changing the product type installs a new province adapter, keeping the same number of
        // provinces for both sender and receiver.
        int provinces = sp.getCount();
        SpinnerAdapter before = sp.getAdapter();
        ((Spinner) q.findViewById(R.id.product_type)).setSelection(1);
        assertTrue(App.waitFor(() -> sp.getAdapter() != before));
        assertEquals(provinces, sp.getCount());
        assertEquals(provinces, rp.getCount());
    }

    @Test
    public void forbiddenItemsPageAndBack() {
        MyEmsActivity home = App.home();
        click(home, R.id.gongju);
        ForbiddenActivity page = App.next(home, ForbiddenActivity.class);
        assertEquals(page.getString(R.string.prohibited), text(page, R.id.tvTitle));
        // The title button goes back by finishing the page.
        click(page, R.id.title_button);
        assertTrue(page.isFinishing());
    }

    @Test
    public void placeLookupsMatchNamesEitherWay() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // City lookups accept the full name or the name without 市, as 深圳 giving 4403 shows; a city
        // from another province gives 0. The county lookup accepts the name prefixed with its
        // city.
        assertEquals(1101, DaoFactory.getInstance().getCityDAO(app).getCityCode("11", "北京市"));
        assertEquals(4403, DaoFactory.getInstance().getCityDAO(app).getCityCode("44", "深圳"));
        assertEquals(0, DaoFactory.getInstance().getCityDAO(app).getCityCode("44", "杭州市"));
        assertEquals(110101, DaoFactory.getInstance().getZoneDAO(app).getCountyCode("1101", "北京市东城区"));
        ProvinceCityCounty pcc = new ProvinceCityCounty(app);
        // getAddressList starts with an empty entry, while getAddressList1 starts directly with
        // the first province. The county list for an unknown city code still holds one entry.
        assertEquals("", pcc.getAddressList(null, null, false).get(0).getValue());
        assertEquals("北京", pcc.getAddressList1(null, null, false).get(0).getValue());
        assertEquals("石家庄市", pcc.getAddressList("city", new AddressPojo(13, "河北"), false).get(0).getValue());
        assertEquals(1, pcc.getAddressList("county", new AddressPojo(9999, "无"), true).size());
    }
}
