package com.renvetro.wireless_sync.middle.ptz.controller;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZStatus;
import com.renvetro.wireless_sync.middle.camera.ptz.PTZStatus;

/**
 * Gives the "with status" result listeners one way to re-read the camera position, whether the
 * camera has a mechanical PTZStatus or a DigitalPTZStatus.
 */
public class PTZStatusAdapter {

    private final PTZStatus mStatus;
    private final DigitalPTZStatus mDigitalStatus;

    public PTZStatusAdapter(PTZStatus status) {
        mStatus = status;
        mDigitalStatus = null;
    }

    public PTZStatusAdapter(DigitalPTZStatus status) {
        mStatus = null;
        mDigitalStatus = status;
    }

    /**
     * Requests the current position. Both status kinds answer with (success, pan or x, tilt or y,
     * deciZoom), so a mechanical answer is passed on unchanged.
     *
     * @return true if the request was sent; only then is the listener called
     */
    public boolean request(final DigitalPTZStatus.OnDigitalPTZStatusListener listener) {
        if (mDigitalStatus != null) {
            return mDigitalStatus.request(listener);
        }
        return mStatus.request(new PTZStatus.OnPTZStatusListener() {
            @Override
            public void onResponse(boolean valid, int pan, int tilt, int deciZoom) {
                listener.onResponse(valid, pan, tilt, deciZoom);
            }
        });
    }
}
