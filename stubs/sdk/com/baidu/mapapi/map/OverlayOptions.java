/*
 * Stand-in for the Baidu map SDK's OverlayOptions (the SDK is not served): what to add to a map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create(BaiduMap map);
}
