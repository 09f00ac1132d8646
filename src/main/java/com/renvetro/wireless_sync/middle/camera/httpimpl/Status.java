/*
 * Issues GET requests for status data and passes each reply, error code or request failure to one
 * per-request listener. request stores the listener and calls requestGet with an optional delay.
 * The final base-class callbacks then convert the reply with the subclass's onResponse and hand
 * the result to that listener, clearing it first. There is no busy state as in Controller, and
 * each call with a non-null listener overwrites the stored one.
 */
package com.renvetro.wireless_sync.middle.camera.httpimpl;

import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

public abstract class Status extends HttpBaseFunction {

    private static final String TAG = "Status";

    private static final boolean D = false;

    public interface State {
        public static final int DEINIT = -1;
        public static final int ENABLE = 1;
        public static final int BUSY = 2;
    }

    public interface OnResponseListener {

        public void onResponsed(final Object i_response);

        public void onResponseError(final int i_code);

        public void onRequestError();
    }

    private OnResponseListener responseListener;

    public Status(final HttpClientString i_http) {
        super(i_http);
    }

    public boolean request(final String i_path, final OnResponseListener i_listener) {
        return request(i_path, i_listener, 0);
    }

    /**
     * i_delay goes to requestGet unchanged; a null listener leaves any earlier one in place, and a
     * failed requestGet clears whichever listener is stored.
     */
    public boolean request(final String i_path, final OnResponseListener i_listener, final long i_delay) {
        boolean ans = false;
        {
            if (null != i_listener) {
                setOnResponseListener(i_listener);
            }
            ans = requestGet(i_path, i_delay);
            if (false == ans) {
                clearOnResponseListener();
            }
        }
        return ans;
    }

    @Override
    public final void onResponseCompleted(final Object i_res) {
        super.onResponseCompleted(i_res);
        callOnResponse(onResponse(i_res));
    }

    @Override
    public final void onRequestError() {
        super.onRequestError();
        callOnRequestError();
    }

    @Override
    public final void onResponseError(final int i_responseCode) {
        super.onResponseError(i_responseCode);
        // The HTTP status code reaches the listener as is, instead of being folded into onResponse
        // as Controller does.
        callOnResponseError(i_responseCode);
    }

    /**
     * Whatever the subclass returns is passed untouched to OnResponseListener.onResponsed.
     */
    protected abstract Object onResponse(final Object i_res);

    private synchronized void setOnResponseListener(final OnResponseListener i_listener) {
        this.responseListener = i_listener;
    }

    private synchronized void clearOnResponseListener() {
        this.responseListener = null;
    }

    private synchronized OnResponseListener getOnResponseListener() {
        return this.responseListener;
    }

    /**
     * Clearing before the callback lets the listener start another request from inside
     * onResponsed.
     */
    private void callOnResponse(final Object o) {
        final OnResponseListener temp = getOnResponseListener();
        clearOnResponseListener();
        if (null != temp) {
            temp.onResponsed(o);
        }
    }

    private void callOnResponseError(final int i_responseCode) {
        final OnResponseListener temp = getOnResponseListener();
        clearOnResponseListener();
        if (null != temp) {
            temp.onResponseError(i_responseCode);
        }
    }

    private void callOnRequestError() {
        final OnResponseListener temp = getOnResponseListener();
        clearOnResponseListener();
        if (null != temp) {
            temp.onRequestError();
        }
    }
}
