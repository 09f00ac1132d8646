/*
 * Reads and writes numbered mechanical presets; getPTZ returns an INDEX_MAX-long array holding the
 * validity flag, pan, tilt and DECI_ZOOM entries.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public interface PTZPreset {

    public static final int VALID = 1;
    public static final int INVALID = 0;

    public static final int INDEX_VALID = 0;
    public static final int INDEX_PAN = 1;
    public static final int INDEX_TILT = 2;
    public static final int INDEX_DECI_ZOOM = 3;
    public static final int INDEX_MAX = 4;

    public int[] getPTZ(int i_preset);

    public boolean setPTZ(int i_preset, int i_pan, int i_tilt, int i_deciZoom);
}
