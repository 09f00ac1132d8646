/*
 * Mechanical pan, tilt and zoom commands, each reporting its outcome to an optional
 * OnPTZControllerListener.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public interface PTZController {

    /**
     * In PTZControllerImpl, isSuccess is false both for a failed reply and for a request error.
     */
    public interface OnPTZControllerListener {
        public void onResponse(boolean isSuccess);
    }

    /**
     * Positions in the getCapacity array, INDEX_MAX entries long, with each maximum stored one
     * slot before its minimum.
     */
    public static final int INDEX_PAN_MAX = 0;
    public static final int INDEX_PAN_MIN = 1;
    public static final int INDEX_TILT_MAX = 2;
    public static final int INDEX_TILT_MIN = 3;
    public static final int INDEX_ZOOM_MAX = 4;
    public static final int INDEX_ZOOM_MIN = 5;
    public static final int INDEX_MAX = 6;

    /**
     * The returned boolean says whether the command was started; its outcome arrives later through
     * i_listener.
     */
    public boolean setPanTilt(int i_pan, int i_tilt, int i_speed, OnPTZControllerListener i_listener);

    public boolean setPanTiltPosition(int i_panPosition, int i_tiltPosition, int i_panSpeed, int i_tiltSpeed,
            OnPTZControllerListener i_listener);

    public boolean setDeciZoomPosition(int i_deciZoom, int i_speed, OnPTZControllerListener i_listener);

    public boolean setRelativeZoom(int i_relativeZoom, OnPTZControllerListener i_listener);

    public boolean setPanTiltAction(int i_pan, int i_tilt, OnPTZControllerListener i_listener);

    public boolean teleBegin1(OnPTZControllerListener i_listener);

    public boolean teleBegin2(OnPTZControllerListener i_listener);

    public boolean teleBegin3(OnPTZControllerListener i_listener);

    public boolean teleEnd(OnPTZControllerListener i_listener);

    public boolean wideBegin1(OnPTZControllerListener i_listener);

    public boolean wideBegin2(OnPTZControllerListener i_listener);

    public boolean wideBegin3(OnPTZControllerListener i_listener);

    public boolean wideEnd(OnPTZControllerListener i_listener);

    public boolean cangelight(String status, OnPTZControllerListener i_listener);

    public void abort();

    public int[] getCapacity();
}
