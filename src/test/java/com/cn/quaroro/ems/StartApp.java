/*
 * Renders the launcher for inspection. It builds TabsActivity, moves the home tab's content view
 * into the host's tab content and waits until viewGroup has children. It then measures and lays
 * out the decor view at exactly 480 by 800, draws it into a bitmap written as target/launcher.png,
 * and prints every visible non-empty text depth first.
 */
package com.cn.quaroro.ems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: opens the launcher under Robolectric with its home tab attached, against the
 * backend stand-in; saves target/launcher.png and prints the texts shown.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        App.reset();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        MyEmsActivity home = App.tab(tabs, MyEmsActivity.class);
        // the host shows the tab's window in the tab content
        ViewGroup own = home.findViewById(android.R.id.content);
        // A view can have only one parent, so it is removed from the tab activity's content before
        // being added to the host; adding it first would throw IllegalStateException.
        View screen = own.getChildAt(0);
        own.removeView(screen);
        ((ViewGroup) tabs.findViewById(android.R.id.tabcontent)).addView(screen);
        // The wait's result is ignored, so the screenshot is taken even if viewGroup never fills.
        App.waitFor(() -> false == tabs.isFinishing() && ((ViewGroup) tabs.findViewById(R.id.viewGroup)).getChildCount() > 0);
        View root = tabs.getWindow().getDecorView();
        // Exact specs force the 480 by 800 size whatever the layout asks for. Measure and layout
        // must both run before draw, or the views have no size to draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // With the NATIVE graphics mode set on the class, draw renders real pixels into this
        // bitmap.
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/launcher.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
        print(root);
    }

    /**
     * Stops at any view that is not VISIBLE, which skips its whole subtree; buttons and edit
     * fields print too, since they are TextViews.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
