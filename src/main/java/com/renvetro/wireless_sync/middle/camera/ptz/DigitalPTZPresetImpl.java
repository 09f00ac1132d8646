/*
 * Keeps five digital presets in memory as parallel arrays, one per field, seeded with fixed values
 * and indexed by preset number.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public class DigitalPTZPresetImpl implements DigitalPTZPreset {
    private static final String TAG = "DigitalPTZPresetImpl";
    private static final boolean D = false;

    /**
     * Valid preset numbers are 0 to 4; any other value makes get or set throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int NUM_PRESET = 5;

    private int[] mValids;
    private int[] mXs;
    private int[] mYs;
    private int[] mDeciZooms;

    public DigitalPTZPresetImpl() {
        mValids = new int[NUM_PRESET];
        mXs = new int[NUM_PRESET];
        mYs = new int[NUM_PRESET];
        mDeciZooms = new int[NUM_PRESET];

        // Every slot starts VALID and set only writes VALID, so get never reports INVALID for a
        // number in range.
        mValids[0] = DigitalPTZPreset.VALID;
        mXs[0] = 10;
        mYs[0] = 10;
        mDeciZooms[0] = 10;

        mValids[1] = DigitalPTZPreset.VALID;
        mXs[1] = 20;
        mYs[1] = 20;
        mDeciZooms[1] = 20;

        mValids[2] = DigitalPTZPreset.VALID;
        mXs[2] = 30;
        mYs[2] = 30;
        mDeciZooms[2] = 30;

        mValids[3] = DigitalPTZPreset.VALID;
        mXs[3] = 40;
        mYs[3] = -10;
        mDeciZooms[3] = 40;

        mValids[4] = DigitalPTZPreset.VALID;
        mXs[4] = 50;
        mYs[4] = -20;
        mDeciZooms[4] = 50;
    }

    @Override
    public int[] get(int i_preset) {
        // A fresh array each call, so callers can change it without touching the stored preset;
        // for preset 3 it holds {1, 40, -10, 40}.
        int[] ret = new int[DigitalPTZPreset.INDEX_MAX];
        ret[DigitalPTZPreset.INDEX_VALID] = mValids[i_preset];
        ret[DigitalPTZPreset.INDEX_X] = mXs[i_preset];
        ret[DigitalPTZPreset.INDEX_Y] = mYs[i_preset];
        ret[DigitalPTZPreset.INDEX_DECI_ZOOM] = mDeciZooms[i_preset];
        return ret;
    }

    @Override
    public boolean set(int i_preset, int i_x, int i_y, int i_deciZoom) {
        // Overwrites the slot and marks it VALID; values are stored unchecked and the result is
        // always true.
        mValids[i_preset] = DigitalPTZPreset.VALID;
        mXs[i_preset] = i_x;
        mYs[i_preset] = i_y;
        mDeciZooms[i_preset] = i_deciZoom;
        return true;
    }

}
