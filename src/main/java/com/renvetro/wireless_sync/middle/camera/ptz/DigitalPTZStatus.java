/*
 * Asynchronous queries for the current digital position and zoom and for the DIS mode, each
 * reported through its own listener type.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public interface DigitalPTZStatus {

    public interface OnDigitalPTZStatusListener {
        public void onResponse(boolean isSuccess, int x, int y, int deciZoom);
    }

    public interface OnDigitalPTZStatusDISListener {
        public void onResponse(boolean isSuccess, int disMode);
    }

    /**
     * disMode values passed to OnDigitalPTZStatusDISListener.
     */
    public static final int DIS_OFF = 0;
    public static final int DIS_SOFT = 1;
    public static final int DIS_MEDIUM = 2;
    public static final int DIS_STRONG = 3;

    public boolean request(final OnDigitalPTZStatusListener i_listener);

    public boolean requestDIS(final OnDigitalPTZStatusDISListener i_listener);

    public void abort();
}
