/*
 * Answers digital PTZ calls locally: setCtrl reports success without sending anything, and the
 * capacity table holds fixed ranges.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public class DigitalPTZControllerImpl implements DigitalPTZController {
    private static final String TAG = "DigitalPTZControllerImpl";
    private static final boolean D = false;

    private int[] mCapacity;

    public DigitalPTZControllerImpl() {
        // X runs 0 to 960, Y 0 to 540, zoom 10 to 40 and speed 1 to 4, each stored max-then-min by
        // the interface indices.
        mCapacity = new int[DigitalPTZController.INDEX_MAX];
        mCapacity[DigitalPTZController.INDEX_X_MIN] = 0;
        mCapacity[DigitalPTZController.INDEX_X_MAX] = 960;
        mCapacity[DigitalPTZController.INDEX_Y_MIN] = 0;
        mCapacity[DigitalPTZController.INDEX_Y_MAX] = 540;
        mCapacity[DigitalPTZController.INDEX_ZOOM_MIN] = 10;
        mCapacity[DigitalPTZController.INDEX_ZOOM_MAX] = 40;
        mCapacity[DigitalPTZController.INDEX_SPEED_MIN] = 1;
        mCapacity[DigitalPTZController.INDEX_SPEED_MAX] = 4;
    }

    @Override
    public boolean setCtrl(int i_x, int i_y, int i_deciZoom, int i_speed, boolean isUseDIS,
            OnDigitalPTZControllerListener i_listener) {
        if (null != i_listener) {
            // The listener runs on the caller's thread before setCtrl returns.
            i_listener.onResponse(true);
        }
        return true;
    }

    @Override
    public void abort() {
    }

    @Override
    public int[] getCapacity() {
        // The internal array itself is returned, so a caller's writes change what later calls see.
        return mCapacity;
    }

}
