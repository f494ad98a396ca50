/*
 * Stand-in for the Baidu map SDK's initializer (the SDK and its renderer are not served). There
 * is no native engine to load.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /**
     * An empty body, unlike the real SDK, which must initialize before a MapView is created.
     */
    public static void initialize(Context context) {
    }
}
