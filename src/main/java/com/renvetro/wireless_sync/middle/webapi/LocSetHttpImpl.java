/*
 * Sends the stored location to the camera as a SetLocation request through the periodic HTTP base
 * class. start proceeds only when a LocationInfo was given. The base class then asks onRequest for
 * the command and passes each reply to onResponse. A reply that is not a successful SetLocation, a
 * response error and a retry failure all end in the callback's onErrorStopped. The base class's
 * onStopped hook is forwarded to the callback's onStopped.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.http.HttpPeriodicFunction;
import com.renvetro.wireless_sync.platform.location.LocationInfo;

public class LocSetHttpImpl extends HttpPeriodicFunction {

    private static final boolean D = false;

    private static final String TAG = "EVERIO LocSetHttpImpl";

    /**
     * Retry value passed to the base start on every call to start.
     */
    private static final int DEFAULT_RETRY = 0;

    private final LocationInfo locationInfo;

    private final Callback callback;

    public LocSetHttpImpl(HttpClientString httpClient, LocationInfo locationInfo, Callback cb) {

        super(httpClient);

        this.locationInfo = locationInfo;
        callback = cb;
    }

    public boolean start(long delay_millis) {

        boolean ret = false;

        // With no LocationInfo, nothing is started and false is returned.
        if (null != locationInfo) {
            ret = super.start(DEFAULT_RETRY, delay_millis);
        }

        return (ret);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void onStopped() {
        if (null != callback) {
            callback.onStopped();
        }
    }

    @Override
    public String[] onRequest() {
        // Rebuilt from locationInfo each time the base class asks for a request.
        return (CommandBuilder.toStringSetLocation(locationInfo));
    }

    @Override
    public boolean onResponse(Object response) {
        boolean ret = false;

        CommandParser parser = null;

        if (response instanceof String) {
            try {
                parser = new CommandParser((String) response);
            } catch (IllegalArgumentException e) {
            }
        }

        // All three must hold: the reply parsed, it is for SetLocation, and its Result is Success.
        // For example, a SetLocation reply with SessionError fails here.
        if ((null != parser) && (true == parser.isSetLocation()) && (true == parser.isSuccess())) {
            ret = true;
        }

        if ((false == ret) && (null != callback)) {
            // onErrorStopped fires here, before the false result reaches the base class.
            callback.onErrorStopped();
        }

        return (ret);
    }

    @Override
    public void onResponseErrorStopped(int status) {
        if (null != callback) {
            callback.onErrorStopped();
        }
    }

    @Override
    public void onRetryErrorStopped() {
        if (null != callback) {
            callback.onErrorStopped();
        }
    }

    public interface Callback {
        public void onStopped();

        public void onErrorStopped();
    }
}
