/*
 * Exercises the launcher's home tab: the menu toggle, the screens its buttons open, and the login
 * detour for gated buttons. It also covers the image carousel read from external storage and
 * exiting on a second back press. App.reset() runs before each test, so nobody is logged in and
 * singletons are fresh.
 */
package com.cn.quaroro.ems;

import static com.cn.quaroro.ems.App.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        App.reset();
    }

    @Test
    public void menuSwitchesLayoutAndEachButtonOpensItsScreen() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        MyEmsActivity home = App.tab(tabs, MyEmsActivity.class);
        // The title button switches the menu from the horizontal layout to the vertical one; a
        // second press at the end switches it back.
        tabs.ems_title_button.performClick();
        assertEquals(View.GONE, home.findViewById(R.id.line_heng).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.line_shu).getVisibility());

        // Buttons and expected screens are paired by index. App.started also clears the queue, so
        // each check sees only the screen its own click started.
        int[] open = { R.id.chaxun2, R.id.gongju2, R.id.shezhi2 };
        Class<?>[] screens = { MailQueryActivity.class, ForbiddenActivity.class, TimeQueryActivity.class };
        for (int i = 0; i < open.length; i++) {
            click(home, open[i]);
            assertEquals(screens[i].getName(), App.started(home).getComponent().getClassName());
        }
        click(home, R.id.jilu2);
        // Unlike the other buttons, history is started for a result. MailTest feeds result code 3
        // back under this request code 6.
        ShadowActivity.IntentForResult history = App.startedForResult(home);
        assertEquals(6, history.requestCode);
        assertEquals("2", history.intent.getStringExtra("flag"));

        // With nobody logged in, these buttons open the login screen for a result instead. The
        // request code tells onActivityResult which screen to open once result code 1 comes back;
        // for example, 5 leads to MyOrderQueryExpandActivity.
        int[] gated = { R.id.xiadan2, R.id.dingdan2 };
        int[] codes = { 3, 5 };
        Class<?>[] after = { MyOneKeyOrderActivity.class, MyOrderQueryExpandActivity.class };
        for (int i = 0; i < gated.length; i++) {
            click(home, gated[i]);
            ShadowActivity.IntentForResult login = App.startedForResult(home);
            assertEquals(MainActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(codes[i], login.requestCode);
            shadowOf(home).callOnActivityResult(codes[i], 1, new Intent());
            assertEquals(after[i].getName(), App.started(home).getComponent().getClassName());
        }
        tabs.ems_title_button.performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.line_heng).getVisibility());
    }

    @Test
    public void carouselShowsStoredImagesOrPic2AndTurnsByItself() throws Exception {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        MyEmsActivity plain = App.tab(tabs, MyEmsActivity.class);
        ViewPager none = plain.findViewById(R.id.viewPager);
        // The adapter appears only after the image directory has been read, hence the wait. With
        // no stored images, the single page shows pic2.
        assertTrue(App.waitFor(() -> none.getAdapter() != null));
        assertEquals(1, none.getAdapter().getCount());
        assertEquals(R.drawable.pic2, shadowOf(((ImageView) none.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Two 8×8 PNGs are written where the home tab looks for images. A new tab is then built,
        // which reads the directory again and shows three pages.
        File dir = new File(Environment.getExternalStorageDirectory(), "ems/images");
        dir.mkdirs();
        for (String name : new String[] { "a.png", "b.png" }) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        MyEmsActivity home = App.tab(tabs, MyEmsActivity.class);
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertTrue(App.waitFor(() -> pager.getAdapter() != null));
        assertEquals(3, pager.getAdapter().getCount());
        // Reaching item 1 without any input shows that the pager advances on its own, within the
        // 15-second waitFor limit.
        assertTrue(App.waitFor(() -> pager.getCurrentItem() == 1));
    }

    @Test
    public void doubleBackExits() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit toast; the second, dispatched right after,
        // finishes the launcher.
        tabs.dispatchKeyEvent(back);
        assertEquals(tabs.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        tabs.dispatchKeyEvent(back);
        assertTrue(tabs.isFinishing());
    }
}
