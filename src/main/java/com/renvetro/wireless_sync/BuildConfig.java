package com.renvetro.wireless_sync;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
