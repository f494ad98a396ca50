/*
 * Holds Android permission names as constants so code refers to fields rather than literals.
 */
package com.cn.quaroro.ems;

public final class Manifest {
    public static final class permission {
        public static final String UPDATE_DEVICE_STATS="android.permission.UPDATE_DEVICE_STATS";
        public static final String WRITE_MEDIA_STORAGE="android.permission.WRITE_MEDIA_STORAGE";
    }
}
