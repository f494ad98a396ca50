package com.cn.quaroro.ems;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
