/*
 * Keeps five mechanical presets in memory as parallel pan, tilt, zoom and validity arrays, seeded
 * with fixed values.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public class PTZPresetImpl implements PTZPreset {
    private static final String TAG = "PTZPresetImpl";
    private static final boolean D = false;

    /**
     * Preset numbers 0 to 4 only; others make getPTZ or setPTZ throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int NUM_PRESET = 5;

    private int[] mValids;
    private int[] mPans;
    private int[] mTilts;
    private int[] mDeciZooms;

    public PTZPresetImpl() {
        mValids = new int[NUM_PRESET];
        mPans = new int[NUM_PRESET];
        mTilts = new int[NUM_PRESET];
        mDeciZooms = new int[NUM_PRESET];

        // All five slots start VALID and setPTZ only writes VALID, so INVALID is never returned
        // for a number in range.
        mValids[0] = PTZPreset.VALID;
        mPans[0] = 10;
        mTilts[0] = 10;
        mDeciZooms[0] = 10;

        mValids[1] = PTZPreset.VALID;
        mPans[1] = 20;
        mTilts[1] = 20;
        mDeciZooms[1] = 20;

        mValids[2] = PTZPreset.VALID;
        mPans[2] = 30;
        mTilts[2] = 30;
        mDeciZooms[2] = 30;

        mValids[3] = PTZPreset.VALID;
        mPans[3] = 40;
        mTilts[3] = -10;
        mDeciZooms[3] = 40;

        mValids[4] = PTZPreset.VALID;
        mPans[4] = 50;
        mTilts[4] = -20;
        mDeciZooms[4] = 50;
    }

    @Override
    public int[] getPTZ(int i_preset) {
        // Copies into a new array on each call; preset 4, for example, yields {1, 50, -20, 50}.
        int[] ret = new int[PTZPreset.INDEX_MAX];
        ret[PTZPreset.INDEX_VALID] = mValids[i_preset];
        ret[PTZPreset.INDEX_PAN] = mPans[i_preset];
        ret[PTZPreset.INDEX_TILT] = mTilts[i_preset];
        ret[PTZPreset.INDEX_DECI_ZOOM] = mDeciZooms[i_preset];
        return ret;
    }

    @Override
    public boolean setPTZ(int i_preset, int i_pan, int i_tilt, int i_deciZoom) {
        // Stores the values without range checks and always reports true.
        mValids[i_preset] = PTZPreset.VALID;
        mPans[i_preset] = i_pan;
        mTilts[i_preset] = i_tilt;
        mDeciZooms[i_preset] = i_deciZoom;
        return true;
    }

}
