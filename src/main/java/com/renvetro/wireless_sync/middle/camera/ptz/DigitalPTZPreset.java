/*
 * Reads and writes numbered digital presets; get returns an INDEX_MAX-long array whose INDEX_VALID
 * entry is VALID or INVALID.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public interface DigitalPTZPreset {

    public static final int VALID = 1;
    public static final int INVALID = 0;

    public static final int INDEX_VALID = 0;
    public static final int INDEX_X = 1;
    public static final int INDEX_Y = 2;
    public static final int INDEX_DECI_ZOOM = 3;
    public static final int INDEX_MAX = 4;

    public int[] get(int i_preset);

    public boolean set(int i_preset, int i_x, int i_y, int i_deciZoom);
}
