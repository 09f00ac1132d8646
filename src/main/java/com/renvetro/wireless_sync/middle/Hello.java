/*
 * Sends a hello request and keeps the feature data from its reply for other code to read through
 * getCurrentFeature(). A reply stores the features and confirms, a session error passes null to
 * setCurrentFeature and reports the session error, and any other failure passes null but still
 * confirms, so callers go on either way. callback is used without a null check, so cb must not be
 * null.
 */
package com.renvetro.wireless_sync.middle;

import com.renvetro.wireless_sync.middle.webapi.HelloHttpImpl;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

public class Hello {
    private static final String TAG = "EVERIO Hello";
    private static final boolean D = false;

    private final Callback callback;

    private final HelloHttpImpl httpFunction;

    private DataBundle currentFeature;

    private class HelloCallbackImpl implements HelloHttpImpl.Callback {
        @Override
        public void onResponsed(DataBundle feature) {
            setCurrentFeature(feature);
            callback.onHelloConfirmed();
        }

        @Override
        public void onSessionError() {
            setCurrentFeature(null);
            callback.onSessionError();
        }

        @Override
        public void onErrorResponsed(int error, int code) {
            setCurrentFeature(null);
            callback.onHelloConfirmed();
        }
    }

    public Hello(
            HttpClientString httpClient,
            Callback cb
            ) throws IllegalArgumentException {

        httpFunction = new HelloHttpImpl(httpClient, new HelloCallbackImpl());
        callback = cb;
    }

    /**
     * Returns whether the request was issued; the result arrives later through Callback.
     */
    public boolean get() {
        return httpFunction.get();
    }

    /**
     * Builds a new DataBundle from the stored one under the same lock as the setter; null until
     * the first response has been handled.
     */
    public synchronized DataBundle getCurrentFeature() {
        DataBundle ret = null;
        if (currentFeature != null) {
            ret = new DataBundle(currentFeature);
        }
        return ret;
    }

    /**
     * Stores a DataBundle built from the argument, not the caller's own object.
     */
    private synchronized void setCurrentFeature(DataBundle feature) {
        currentFeature = new DataBundle(feature);
    }

    public interface Callback {
        public void onHelloConfirmed();
        public void onSessionError();
    }

}
