/*
 * One-shot position read: request starts it and names the result listener; abort cancels it.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public interface PTZStatus {

    public interface OnPTZStatusListener {
        public void onResponse(boolean valid, int pan, int tilt, int deciZoom);
    }

    public boolean request(final OnPTZStatusListener i_listener);

    public void abort();
}
