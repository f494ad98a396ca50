/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (the SDK is not served): a marker icon,
 * kept as the drawable resource it was made from.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
