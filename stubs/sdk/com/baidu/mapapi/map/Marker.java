/*
 * Stand-in for the Baidu map SDK's Marker (the SDK is not served): a point with an icon and a
 * title; the map shows it as a view that can be tapped.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final MarkerOptions options;

    Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() { return options.title; }
    public LatLng getPosition() { return options.position; }
    public BitmapDescriptor getIcon() { return options.icon; }
}
