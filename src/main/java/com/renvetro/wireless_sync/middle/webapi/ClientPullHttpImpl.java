/*
 * Pulls JPEG frames from the camera's get_jpg endpoint through the periodic HTTP base class and
 * passes each response stream to a callback. start() hands the period to the base. The base asks
 * onRequest for the request to send and gives the result to onResponse, which forwards it to
 * onUpdate. Both error stops, after retries and after an error status, lead to onErrorStopped, and
 * a normal stop leads to onStopped. Every callback call is skipped when the callback is null.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpClientInputStream;
import com.renvetro.wireless_sync.platform.http.HttpPeriodicFunction;

import java.io.InputStream;

public class ClientPullHttpImpl extends HttpPeriodicFunction {
    private static final String TAG = "EVERIO ClientPullHttpImpl";
    private static final boolean D = false;

    private final Callback callback;
    private String cmdPath;

    public ClientPullHttpImpl(HttpClientInputStream communication, Callback cb) {
        super(communication);

        this.callback = cb;
        this.cmdPath = null;
    }

    public boolean start(int period) {
        return super.start(-1, period);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void onStopped() {
        if (callback != null) {
            callback.onStopped();
        }
    }

    @Override
    public String[] onRequest() {
        // Returns a GET descriptor for the JPEG path with a null body and a null content type.
        return CommandBuilder.toStringGet(CommandBuilder.API_GET_JPEG);
    }

    @Override
    public boolean onResponse(Object response) {
        if (callback != null) {
            // is stays null when the response is not an InputStream, so onUpdate must accept a
            // null stream.
            InputStream is = null;
            if (response instanceof InputStream) {
                is = (InputStream)response;
            }
            callback.onUpdate(is);
        }

        // Returns true even when no callback is set.
        return true;
    }

    @Override
    public void onRetryErrorStopped() {
        if (callback != null) {
            callback.onErrorStopped();
        }
    }

    @Override
    public void onResponseErrorStopped(int statusCode) {
        // The status code is dropped, so the callback cannot tell this stop from a retry-exhausted
        // stop.
        if (callback != null) {
            callback.onErrorStopped();
        }
    }

    @Override
    public void onResponseProgress(long transferred, Object temp) {
    }

    public interface Callback {
        public void onStopped();
        public void onErrorStopped();
        public void onUpdate(InputStream in);
    }
}
