/*
 * Digital pan, zoom and speed control, with the outcome of each command passed to an optional
 * listener.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public interface DigitalPTZController {

    public interface OnDigitalPTZControllerListener {
        public void onResponse(boolean isSuccess);
    }

    /**
     * Positions in the getCapacity array, INDEX_MAX entries long, with each maximum stored one
     * slot before its minimum.
     */
    public static final int INDEX_X_MAX = 0;
    public static final int INDEX_X_MIN = 1;
    public static final int INDEX_Y_MAX = 2;
    public static final int INDEX_Y_MIN = 3;
    public static final int INDEX_ZOOM_MAX = 4;
    public static final int INDEX_ZOOM_MIN = 5;
    public static final int INDEX_SPEED_MAX = 6;
    public static final int INDEX_SPEED_MIN = 7;
    public static final int INDEX_MAX = 8;

    /**
     * i_deciZoom, i_speed and the position are expected within the ranges getCapacity reports.
     */
    public boolean setCtrl(int i_x, int i_y, int i_deciZoom, int i_speed, boolean isUseDIS, final OnDigitalPTZControllerListener i_listener);

    public void abort();

    public int[] getCapacity();
}
