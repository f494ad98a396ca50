/*
 * Stand-in for the Baidu map SDK's MapView (the SDK and its renderer are not served). No tiles
 * are drawn; the markers of its BaiduMap are laid out around the status centre at the scale of a
 * Mercator map of 256dp tiles: at zoom 14 about 7 metres a dp in Beijing, halving with each level.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(230, 236, 220));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty in this stub; the real MapView resumes its map rendering here.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The real MapView releases its map resources here; this stub only clears overlays and child
     * views.
     */
    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        MapStatus status = map.getMapStatus();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int x = (r - l - w) / 2, y = (b - t) / 2 - h;
            if (status != null && status.target != null && child.getTag() instanceof Marker) {
                LatLng p = ((Marker) child.getTag()).getPosition();
                double scale = 256 * Math.pow(2, status.zoom) / 360 * getResources().getDisplayMetrics().density;
                x += (int) ((p.longitude - status.target.longitude) * scale);
                y -= (int) ((p.latitude - status.target.latitude) * scale / Math.cos(Math.toRadians(p.latitude)));
            }
            child.layout(x, y, x + w, y + h);
        }
    }
}
