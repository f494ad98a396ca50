/*
 * Stand-in for the Baidu map SDK's OverlayManager helper (the SDK is not served): a set of
 * overlays for one map that answers its own marker taps.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.List;

/**
 * Unlike the SDK helper, this stub has no addToMap or removeFromMap.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    protected final BaiduMap mBaiduMap;

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public abstract List<OverlayOptions> getOverlayOptions();
}
