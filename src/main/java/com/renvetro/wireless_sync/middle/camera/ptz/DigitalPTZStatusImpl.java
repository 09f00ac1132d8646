/*
 * Answers status queries with fixed values, without contacting a device.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public class DigitalPTZStatusImpl implements DigitalPTZStatus {
    private static final String TAG = "DigitalPTZStatusImpl";
    private static final boolean D = false;

    @Override
    public boolean request(final OnDigitalPTZStatusListener i_listener) {
        if (null != i_listener) {
            final OnDigitalPTZStatusListener statusListener = i_listener;
            // The callback runs on a new thread about one second later, so listeners must not
            // assume the caller's thread; an interrupt during the sleep drops it.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        statusListener.onResponse(true, 480, 270, 10);
                    } catch (InterruptedException e) {
                    }
                }
            });
            thread.start();
        }
        // true is returned even when the listener is null and nothing runs.
        return true;
    }

    @Override
    public boolean requestDIS(OnDigitalPTZStatusDISListener i_listener) {
        if (null != i_listener) {
            // Called synchronously with DIS_OFF.
            i_listener.onResponse(true, 0);
        }
        return true;
    }

    @Override
    public void abort() {
    }

}
