/*
 * Robolectric scenarios for the account screens: login, registration, password reset, settings,
 * profile and password change. Each is driven by typing into and clicking real views. App supplies
 * a fake backend, helpers that type, click and poll for asynchronous results, and reset, which
 * runs before every test. Tests seed their own accounts with App.account and, where they need a
 * session, log in through App.login before opening the screen under test.
 */
package com.cn.quaroro.ems;

import static com.cn.quaroro.ems.App.click;
import static com.cn.quaroro.ems.App.text;
import static com.cn.quaroro.ems.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import android.support.v4.view.ViewPager;

import com.cn.quaroro.ems.model.AddressPojo;
import com.cn.quaroro.ems.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that accounts and login state from one scenario cannot affect
        // the next.
        App.reset();
    }

    @Test
    public void loginFromGatedTabSavesUserAndReopensThatTab() throws Exception {
        App.account("13800000001", "secret1");
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ((RadioGroup) tabs.findViewById(R.id.main_tab)).check(R.id.radio_button3);
        Intent ask = App.startedForResult(tabs).intent;
        assertEquals(MainActivity.class.getName(), ask.getComponent().getClassName());

        MainActivity login = App.login("13800000001", "secret1");
        // Result code 1 is what the tabs screen reacts to. The test replays it into TabsActivity
        // below.
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("13800000001", Global.LOG_NAME);
        assertFalse(Global.M_ACCESSID.isEmpty());
        assertEquals("13800000001", User.FindUser(login).getMobile());
        assertNotNull(User.findAddressBook(login, "13800000001"));

        // With request and result code 1, the tabs screen must relaunch itself with flag "1" so
        // that the gated tab opens.
        shadowOf(tabs).callOnActivityResult(1, 1, new Intent());
        Intent reopened = App.started(tabs);
        assertEquals(TabsActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("1", reopened.getStringExtra("flag"));

        // A fresh login screen must prefill the name and password from the user saved by the login
        // above.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("13800000001", text(again, R.id.loginname));
        assertEquals("secret1", text(again, R.id.password));
        click(again, R.id.slideSwitch);
        // 144 is InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x90) with no class bits, so the
        // switch has made the password readable.
        assertEquals(144, ((EditText) again.findViewById(R.id.password)).getInputType());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        App.account("13800000002", "secret2");
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Empty fields are rejected in order, name first and then password, each with a toast
        // before any request is sent.
        click(login, R.id.btLogin);
        assertTrue(App.waitForToast("请输入您的用户名!"));
        type(login, R.id.loginname, "13800000002");
        click(login, R.id.btLogin);
        assertTrue(App.waitForToast("请输入您的用户密码!"));
        type(login, R.id.password, "wrong");
        click(login, R.id.btLogin);
        // A wrong password shows the inline hint instead of a toast, keeps the screen open and
        // leaves LOG_NAME empty.
        assertTrue(App.waitFor(() -> login.findViewById(R.id.loginHintText).getVisibility() == View.VISIBLE));
        assertFalse(login.isFinishing());
        assertEquals("", Global.LOG_NAME);
    }

    @Test
    public void registerSendsCodeThenCreatesAndLogsIn() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(login, R.id.btRegist);
        RegisterActivity reg = App.next(login, RegisterActivity.class);
        type(reg, R.id.registId, "13800000003");
        click(reg, R.id.registgetcheckcodebtn);
        // The fake backend records each code it sends. Polling waits until the asynchronous
        // request has reached it.
        assertTrue(App.waitFor(() -> App.backend.checkNumFor("13800000003") != null));
        type(reg, R.id.registNewPassword, "secret3");
        // Guarantees a wrong code: 111111 if the sent code is 000000, otherwise 000000.
        type(reg, R.id.registcheckCode, "000000".equals(App.backend.checkNumFor("13800000003")) ? "111111" : "000000");
        click(reg, R.id.registsubmit);
        assertTrue(App.waitForToast("验证码错误"));

        type(reg, R.id.registcheckCode, App.backend.checkNumFor("13800000003"));
        click(reg, R.id.registsubmit);
        // Success must finish the register screen, show the success toast, log the new number in
        // and open the tabs screen.
        assertTrue(App.waitFor(reg::isFinishing));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000003", Global.LOG_NAME);
        App.next(reg, TabsActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithCode() throws Exception {
        App.account("13800000004", "secret4");
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(login, R.id.fpassword);
        FindPasswordActivity find = App.next(login, FindPasswordActivity.class);
        type(find, R.id.findPassId, "13800000004");
        click(find, R.id.btgetcheckcode);
        // The hint area becomes visible only once the code request has completed.
        assertTrue(App.waitFor(() -> find.findViewById(R.id.checkNumHintArea).getVisibility() == View.VISIBLE));
        type(find, R.id.checkCode, App.backend.checkNumFor("13800000004"));
        type(find, R.id.password, "newpass4");
        // The submit button must be visible once code and new password are filled.
        assertTrue(find.findViewById(R.id.title_button2).isShown());
        click(find, R.id.title_button2);
        assertTrue(App.waitForToast("密码重置成功"));
        App.login("13800000004", "newpass4");
        assertEquals("13800000004", Global.LOG_NAME);

        // Second flow: change the password again from the submit screen while logged in with
        // newpass4.
        FindPasswordSubmitActivity submit = Robolectric.buildActivity(FindPasswordSubmitActivity.class).setup().get();
        assertTrue(submit.findViewById(R.id.password).isShown());
        type(submit, R.id.password, "third44");
        assertTrue(submit.findViewById(R.id.title_button2).isShown());
        // Clearing toasts first lets the next assertion prove that nothing is shown synchronously
        // on click.
        ShadowToast.reset();
        click(submit, R.id.title_button2);
        assertNull("the reply comes later; the screen stays live", ShadowToast.getTextOfLatestToast());
        assertTrue(App.waitForToast(submit.getString(R.string.modify_password_tishi5)));
        App.login("13800000004", "third44");
    }

    @Test
    public void settingsOpenEachScreenAndLogOut() throws Exception {
        App.account("13800000005", "secret5");
        App.login("13800000005", "secret5");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Buttons and expected screens are paired by index.
        int[] buttons = { R.id.setting_but1, R.id.setting_but2, R.id.setting_but3 };
        Class<?>[] screens = { UserActivity.class, ModifyPasswordActivity.class, BootActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            click(settings, buttons[i]);
            // getNextStartedActivity consumes the intent, so each pass sees only the start caused
            // by its own click.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        BootActivity guide = Robolectric.buildActivity(BootActivity.class).setup().get();
        // Four pages, matching the four images in BootActivity.HELP.
        assertEquals(4, ((ViewPager) guide.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Back is sent as a down/up pair like a real key press, and it must finish the guide.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(guide.isFinishing());

        // The fourth button logs out: tabs reopen with flag "0", LOG_NAME is cleared and settings
        // finishes.
        click(settings, R.id.setting_but4);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("0", home.getStringExtra("flag"));
        assertEquals("", Global.LOG_NAME);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void profileLoadsPresetsPlacesAndSaves() throws Exception {
        App.account("13800000006", "secret6");
        App.login("13800000006", "secret6");
        UserActivity profile = Robolectric.buildActivity(UserActivity.class).setup().get();
        Spinner province = profile.findViewById(R.id.province);
        assertTrue(App.waitFor(() -> province.getAdapter() != null));
        type(profile, R.id.name, "张三");
        // Selecting a province loads its cities and then its counties asynchronously, which is why
        // each spinner below is polled.
        province.setSelection(1); // 北京
        Spinner city = profile.findViewById(R.id.city);
        assertTrue(App.waitFor(() -> city.getAdapter() != null && city.getAdapter().getCount() > 0));
        Spinner county = profile.findViewById(R.id.county);
        // The check requires more than one county because index 1 is selected next.
        assertTrue(App.waitFor(() -> county.getAdapter() != null && county.getAdapter().getCount() > 1));
        county.setSelection(1);
        App.waitFor(() -> true);
        click(profile, R.id.btSubmit);
        // Right after the click, the success dialog must not be showing yet.
        assertNotEquals("the reply comes later; the screen stays live",
                profile.getString(R.string.gerenziliao_tishi3), App.dialogMessage());
        assertTrue(App.waitFor(() -> profile.getString(R.string.gerenziliao_tishi3).equals(App.dialogMessage())));

        UserActivity again = Robolectric.buildActivity(UserActivity.class).setup().get();
        Spinner p2 = again.findViewById(R.id.province), c2 = again.findViewById(R.id.city), k2 = again.findViewById(R.id.county);
        // Reopening must restore the saved selection. 110102 is the id of the county chosen at
        // index 1 above.
        assertTrue(App.waitFor(() -> k2.getAdapter() != null && k2.getSelectedItem() != null
                && ((AddressPojo) k2.getSelectedItem()).getID() == 110102));
        assertEquals("张三", text(again, R.id.name));
        assertEquals("北京", p2.getSelectedItem().toString());
        assertEquals("北京市", c2.getSelectedItem().toString());
    }

    @Test
    public void changePasswordChecksFieldsAndOldPassword() throws Exception {
        App.account("13800000007", "secret7");
        App.login("13800000007", "secret7");
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.modifypoldp, "secret7");
        type(modify, R.id.modifypnewp, "newpass7");
        // New and confirm passwords differ, so toast tishi4 must appear and the screen stays open.
        type(modify, R.id.modifypconfirmp, "other77");
        click(modify, R.id.modifypsubmit);
        assertTrue(App.waitForToast(modify.getString(R.string.modify_password_tishi4)));
        assertFalse(modify.isFinishing());

        // With matching new passwords, a wrong old password is refused with toast tishi6.
        type(modify, R.id.modifypoldp, "wrongold");
        type(modify, R.id.modifypconfirmp, "newpass7");
        click(modify, R.id.modifypsubmit);
        assertTrue(App.waitForToast(modify.getString(R.string.modify_password_tishi6)));
        assertFalse(modify.isFinishing());

        type(modify, R.id.modifypoldp, "secret7");
        click(modify, R.id.modifypsubmit);
        // The correct old password finishes the screen, and the final login proves that the new
        // password took effect.
        assertTrue(App.waitFor(modify::isFinishing));
        App.login("13800000007", "newpass7");
    }
}
