/*
 * Covers mail tracking end to end: numbers entered by hand or from a scanned QR code, the result
 * screen's grouped status timeline, subscribing and editing, and the local query history with its
 * paging. It also covers the exam-letter lookup and push messages. Screens are reached from the
 * home tab as a user would reach them, while the result screen is also built directly with flag
 * "1" and a number list. Server replies arrive on background threads, so each check after a
 * request goes through App.waitFor.
 */
package com.cn.quaroro.ems;

import static com.cn.quaroro.ems.App.click;
import static com.cn.quaroro.ems.App.text;
import static com.cn.quaroro.ems.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.quaroro.ems.db.DaoFactory;
import com.cn.quaroro.ems.db.dao.MailQueryDao;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class MailTest {
    /**
     * Three numbers that the backend reports in different states;
     * statusRuleLightsThreeTwoOneImages shows them lighting three, two and one status images.
     */
    static final String DELIVERED = "EA100000001CN", OUT = "EA100000002CN", TRANSIT = "EA100000003CN";

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    private static MailQueryActivity queryScreen() {
        MyEmsActivity home = App.home();
        click(home, R.id.chaxun);
        return App.next(home, MailQueryActivity.class);
    }

    private static LinearLayout rows(MailQueryActivity q) {
        return q.findViewById(R.id.youjianliebiao_line);
    }

    private static void typeRow(MailQueryActivity q, int row, String number) {
        ((TextView) rows(q).getChildAt(row).findViewById(R.id.mail_num)).setText(number);
    }

    /**
     * Builds the result screen directly with flag "1", as the query button does, and waits for its
     * loading dialog to close. The wait's outcome is not checked, so a timeout shows up only in
     * later assertions.
     */
    private static ExpandActivity results(String... mails) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpandActivity.class)
                .putExtra("flag", "1").putStringArrayListExtra("mailNums", new ArrayList<>(Arrays.asList(mails)));
        ExpandActivity r = Robolectric.buildActivity(ExpandActivity.class, intent).setup().get();
        App.waitFor(() -> !r.myDialog.isShowing());
        return r;
    }

    private static ExpandableListAdapter groups(ExpandActivity r) {
        return ((DragListView) r.findViewById(R.id.expendlist)).getExpandableListAdapter();
    }

    private static View group(ExpandActivity r, int i) {
        // getGroupView is called with no view to reuse, so each call renders a new view from the
        // current data. Tests fetch a group again after any change instead of keeping an old view.
        return groups(r).getGroupView(i, false, null, (ViewGroup) r.findViewById(R.id.expendlist));
    }

    /**
     * Counts how many of the three status images show grop_item2, e.g. 3 for DELIVERED and 0 for
     * EA100000004CN.
     */
    private static int lit(View group) {
        int n = 0;
        for (int id : new int[] { R.id.img1, R.id.img2, R.id.img3 }) {
            if (shadowOf(((ImageView) group.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.grop_item2) n++;
        }
        return n;
    }

    private static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true wait idles the main looper once, running the work the button posted.
        App.waitFor(() -> true);
    }

    @Test
    public void trackAddsRowsAndOpensResults() {
        MailQueryActivity q = queryScreen();
        // Each add_mail click appends a row, and a row's own delete button removes it. The query
        // then sends the numbers in row order.
        click(q, R.id.add_mail);
        typeRow(q, 0, DELIVERED);
        click(q, R.id.add_mail);
        typeRow(q, 1, OUT);
        click(q, R.id.add_mail);
        assertEquals(3, rows(q).getChildCount());
        rows(q).getChildAt(2).findViewById(R.id.shanchu_mail).performClick();
        assertEquals(2, rows(q).getChildCount());
        click(q, R.id.query);
        Intent open = App.started(q);
        assertEquals(ExpandActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("flag"));
        assertEquals(Arrays.asList(DELIVERED, OUT), open.getStringArrayListExtra("mailNums"));
    }

    @Test
    public void rowChecksRefuseEmptyDuplicateShortAndEleventhRows() {
        MailQueryActivity q = queryScreen();
        // Querying with no rows shows tishi1, and a second add click while row 0 is still empty
        // shows tishi3.
        click(q, R.id.query);
        assertEquals(q.getString(R.string.youjianchaxuntishi1), ShadowToast.getTextOfLatestToast());
        click(q, R.id.add_mail);
        click(q, R.id.add_mail);
        assertEquals(q.getString(R.string.youjianchaxuntishi3), ShadowToast.getTextOfLatestToast());
        // Six characters is too short and gives scan_hint; two equal numbers give same_hint.
        typeRow(q, 0, "EA1000");
        click(q, R.id.query);
        assertEquals(q.getString(R.string.scan_hint), ShadowToast.getTextOfLatestToast());
        click(q, R.id.add_mail);
        typeRow(q, 1, "EA1000");
        click(q, R.id.query);
        assertEquals(q.getString(R.string.same_hint), ShadowToast.getTextOfLatestToast());
        // Rows get distinct 13-character numbers, such as EA100000001CN for i = 1, until ten rows
        // exist. The add click that would make an eleventh row is refused with tishi2, and none of
        // the refused queries started the result screen.
        for (int i = 1; i < 10; i++) {
            typeRow(q, i, "EA10000000" + i + "CN");
            click(q, R.id.add_mail);
        }
        assertEquals(10, rows(q).getChildCount());
        assertEquals(q.getString(R.string.youjianchaxuntishi2), ShadowToast.getTextOfLatestToast());
        assertNull(App.started(q));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanAddsNumberAndSubscribesOnQuery() throws Exception {
        // The QR payload is the mail number followed by two more bar-separated fields; row 0
        // receives TRANSIT alone.
        BitMatrix code = new QRCodeWriter().encode(TRANSIT + "|100000001|01", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // Pixels are black where the matrix is set and white elsewhere. NATIVE graphics mode is
        // needed so Android bitmaps hold real pixels for decoding.
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) img.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        File frame = File.createTempFile("frame", ".png");
        ImageIO.write(img, "png", frame);
        // The frame's path is placed in the ems.camera.image system property before the capture
        // screen is created. The stored unique id is the clientId that the backend is later asked
        // about.
        System.setProperty("ems.camera.image", frame.getPath());
        DaoFactory.getInstance().getMobileUniqueIdDao(RuntimeEnvironment.getApplication()).SaveUniqueId("scan-client");

        MailQueryActivity q = queryScreen();
        click(q, R.id.scan_butt);
        Intent scan = App.startedForResult(q).intent;
        // Only create() is run. The result code 1 and the result intent are read from the shadow
        // and handed to the query screen under request code 1.
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();
        assertEquals(1, shadowOf(camera).getResultCode());
        shadowOf(q).callOnActivityResult(1, 1, shadowOf(camera).getResultIntent());
        assertEquals(TRANSIT, ((TextView) rows(q).getChildAt(0).findViewById(R.id.mail_num)).getText().toString());
        // a plain number scanned next is added and leaves the pending subscription as it was
        shadowOf(q).callOnActivityResult(1, 1, new Intent().putExtra("txtResult", OUT));
        assertEquals(OUT, ((TextView) rows(q).getChildAt(1).findViewById(R.id.mail_num)).getText().toString());

        // The query asks for confirmation first. After confirming, the result screen is started
        // for a result on a later main-thread pass, hence the wait on peek, which does not consume
        // the intent.
        click(q, R.id.query);
        confirm();
        assertTrue(App.waitFor(() -> shadowOf(q).peekNextStartedActivityForResult() != null));
        assertEquals(ExpandActivity.class.getName(),
                App.startedForResult(q).intent.getComponent().getClassName());
        // Asking the backend for scan-client's subscriptions shows that the scanned number was
        // subscribed as part of the query.
        assertTrue(App.post("mailQuerySubcribe", "clientId", "scan-client", "sid", "0").contains(TRANSIT));
    }

    @Test
    public void resultsShowStatusTimelineSubscribeAndEdit() throws Exception {
        DaoFactory.getInstance().getMobileUniqueIdDao(RuntimeEnvironment.getApplication()).SaveUniqueId("result-client");
        // Four numbers give three groups: EA999999999CN has no result and is also left out of the
        // saved history checked below.
        ExpandActivity r = results(DELIVERED, OUT, TRANSIT, "EA999999999CN");
        assertEquals(3, groups(r).getGroupCount());
        assertEquals(DELIVERED, text(group(r, 0), R.id.txt_mail));
        View child0 = groups(r).getChildView(0, 0, false, null, (ViewGroup) r.findViewById(R.id.expendlist));
        assertEquals("2026-12-11 17:30:00", text(child0, R.id.txt_time));
        assertEquals(4, groups(r).getChildrenCount(0));

        DragListView list = r.findViewById(R.id.expendlist);
        // Expanding group 1 after group 0 leaves only group 1 open.
        group(r, 0).findViewById(R.id.txt_mail).performClick();
        group(r, 1).findViewById(R.id.txt_mail).performClick();
        assertTrue(list.isGroupExpanded(1));
        assertTrue(!list.isGroupExpanded(0));

        // The subscribe button asks the backend, then shows a dialog starting with 您已订阅. After
        // confirming, the group's data map records subscribe as "1".
        group(r, 1).findViewById(R.id.btn).performClick();
        assertTrue(App.waitFor(() -> App.dialogMessage().startsWith("您已订阅")));
        confirm();
        assertEquals("1", ((Map<?, ?>) groups(r).getGroup(1)).get("subscribe"));

        // Every number that produced a group is stored in the query history and found on page 1.
        MailQueryDao history = DaoFactory.getInstance().getMailQueryDAO(r);
        List<String> saved = new ArrayList<>();
        for (Map<String, String> m : history.findMails(1)) saved.add(m.get("mail_num"));
        assertTrue(saved.containsAll(Arrays.asList(DELIVERED, OUT, TRANSIT)));
        assertTrue(!saved.contains("EA999999999CN"));

        // title_button2 enters edit mode and its label becomes wancheng. A freshly rendered group
        // then shows its delete button, and deleting drops the group count from 3 to 2.
        click(r, R.id.title_button2);
        assertEquals(r.getString(R.string.wancheng), text(r, R.id.title_button2));
        View edit = group(r, 2);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_shanchu).getVisibility());
        edit.findViewById(R.id.btn_shanchu).performClick();
        assertEquals(2, groups(r).getGroupCount());
    }

    @Test
    public void statusRuleLightsThreeTwoOneImages() {
        // Groups keep the request order, so group i belongs to the i-th number here.
        ExpandActivity r = results(DELIVERED, OUT, TRANSIT, "EA100000004CN");
        assertEquals(3, lit(group(r, 0)));
        assertEquals(2, lit(group(r, 1)));
        assertEquals(1, lit(group(r, 2)));
        assertEquals(0, lit(group(r, 3)));
    }

    @Test
    public void historyEmptyReturnsThreeAndPagesByTen() {
        MyEmsActivity home = App.home();
        click(home, R.id.jilu);
        // History is opened with flag "2". With nothing saved, the result screen finishes at once
        // with result code 3, and home turns that reply under request code 6 into a toast.
        Intent ask = App.startedForResult(home).intent;
        assertEquals("2", ask.getStringExtra("flag"));
        ExpandActivity empty = Robolectric.buildActivity(ExpandActivity.class, ask).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(3, shadowOf(empty).getResultCode());
        shadowOf(home).callOnActivityResult(6, 3, new Intent());
        assertEquals("没有查询记录！", ShadowToast.getTextOfLatestToast());

        MailQueryDao dao = DaoFactory.getInstance().getMailQueryDAO(home);
        List<Map<String, String>> mails = new ArrayList<>();
        // Twelve numbers, EB000000000CN to EB000000011CN. Pages hold ten, so page 1 has 10, page 2
        // has 2, and page 3 returns null rather than an empty list.
        for (int i = 0; i < 12; i++) {
            Map<String, String> m = new HashMap<>();
            m.put("mail_num", String.format("EB%09dCN", i));
            mails.add(m);
        }
        dao.saveMailQuery(mails);
        assertEquals(10, dao.findMails(1).size());
        assertEquals(2, dao.findMails(2).size());
        assertNull(dao.findMails(3));
    }

    @Test
    public void examLetterQueryOpensResultsOrRegistration() {
        MailQueryActivity q = queryScreen();
        click(q, R.id.gaokaoquery);
        MailQueryGaoKaoActivity exam = App.next(q, MailQueryGaoKaoActivity.class);
        // Admission number 26110101 opens results for DELIVERED and OUT. 26110102 has no letters
        // and leads to the no-result screen, from which registration is reached.
        type(exam, R.id.zhunkaozheng, "26110101");
        click(exam, R.id.query);
        // peek leaves the intent queued, so App.started can take it next.
        assertTrue(App.waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null));
        Intent got = App.started(exam);
        assertEquals(Arrays.asList(DELIVERED, OUT), got.getStringArrayListExtra("mailNums"));

        type(exam, R.id.zhunkaozheng, "26110102");
        click(exam, R.id.query);
        assertTrue(App.waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null));
        QueryGaoKaoActivity none = App.next(exam, QueryGaoKaoActivity.class);
        click(none, R.id.regist);
        GaokaoRegist regist = App.next(none, GaokaoRegist.class);
        type(regist, R.id.phone, "13900000001");
        click(regist, R.id.regist);
        assertTrue(App.waitFor(() -> App.dialogMessage().startsWith("注册成功")));
    }

    @Test
    public void pushStoresClientIdAndMessagesTabListsDetailsAndDeletes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Action 10002 carries the push client id, which the receiver saves as the device's unique
        // id; the always-true wait then runs anything it posted.
        Intent cid = new Intent("com.cn.quaroro.ems.PUSH").putExtra("action", 10002).putExtra("clientid", "push-client");
        new EmsReceive().onReceive(app, cid);
        assertEquals("push-client", DaoFactory.getInstance().getMobileUniqueIdDao(app).FindUniqueId());
        App.waitFor(() -> true);

        ExpandActivity r = results(OUT);
        // Subscribing to OUT gives the messages tab a third entry titled with that number, next to
        // 公告 and 消息.
        group(r, 0).findViewById(R.id.btn).performClick();
        assertTrue(App.waitFor(() -> App.dialogMessage().startsWith("您已订阅")));

        HomeActivity news = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = news.findViewById(R.id.homeNewslistView);
        assertTrue(App.waitFor(() -> list.getAdapter().getCount() == 3));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("title").toString());
        assertTrue(titles.containsAll(Arrays.asList("公告", "消息", OUT)));

        int mail = titles.indexOf(OUT);
        // Clicking the mail entry opens its details, which hold two entries here.
        list.performItemClick(null, mail, mail);
        NewsDetailActivity detail = App.next(news, NewsDetailActivity.class);
        ListView details = detail.findViewById(R.id.homeNewslistView);
        assertTrue(App.waitFor(() -> details.getAdapter().getCount() == 2));

        assertTrue("the long press is consumed, so no item click follows",
                list.getOnItemLongClickListener().onItemLongClick(list, null, mail, mail));
        // Confirming the long-press dialog deletes the entry, leaving two.
        confirm();
        assertEquals(2, list.getAdapter().getCount());

        // Action 10001 carries a leading field, a bar, and JSON naming the mail, place and action.
        // The notification it raises opens TabsActivity with flag "4".
        Intent payload = new Intent("com.cn.quaroro.ems.PUSH").putExtra("action", 10001)
                .putExtra("payload", ("3|{\"mailNum\":\"" + OUT + "\",\"content\":\"深圳\",\"action\":\"妥投\"}").getBytes());
        new EmsReceive().onReceive(app, payload);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TabsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("flag"));
    }
}
