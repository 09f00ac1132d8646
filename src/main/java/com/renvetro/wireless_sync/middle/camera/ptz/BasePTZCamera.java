/*
 * Common capability queries for cameras with mechanical or digital pan-tilt-zoom; the
 * INDEX_MONITOR constants address the four-entry array from getMonitorInfo.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public interface BasePTZCamera {

    public static final int INDEX_MONITOR_TOP = 0;
    public static final int INDEX_MONITOR_LEFT = 1;
    public static final int INDEX_MONITOR_RIGHT = 2;
    public static final int INDEX_MONITOR_BOTTOM = 3;
    public static final int INDEX_MONITOR_INFO_MAX = 4;

    public boolean hasMechaPTZ();

    public boolean hasDigitalPTZ();

    public int[] getMonitorInfo();
}
