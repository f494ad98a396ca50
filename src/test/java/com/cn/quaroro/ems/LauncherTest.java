/*
 * Checks that a home tab built as the launcher's child shows its menu buttons in the horizontal
 * layout.
 */
package com.cn.quaroro.ems;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsHomeMenu() {
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ActivityController<MyEmsActivity> c = Robolectric.buildActivity(MyEmsActivity.class);
        // The parent is set before setup, so the tab's onCreate already sees the launcher, as
        // App.tab also does.
        shadowOf((Activity) c.get()).setParent(tabs);
        MyEmsActivity home = c.setup().get();
        assertEquals("邮件查询", ((Button) home.findViewById(R.id.chaxun)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.line_heng).getVisibility());
    }
}
