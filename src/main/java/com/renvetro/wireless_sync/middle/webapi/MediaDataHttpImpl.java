/*
 * Downloads one file from the camera by path and hands the response body to its Callback as an
 * InputStream. get builds a GET command from the path and starts the request. The base class's
 * hooks then report a request error, an HTTP error status or the completed response. Nothing here
 * reads or closes the stream; that is left to the callback.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class MediaDataHttpImpl extends HttpBaseFunction {

    private static final boolean D = false;

    private static final String TAG = "EVERIO MediaDataHttpImpl";

    private final Callback callback;

    public MediaDataHttpImpl(HttpClientString httpClient, Callback cb) {

        super(httpClient);

        callback = cb;
    }

    public boolean get(String path) {

        boolean ret = false;

        String[] cmd = CommandBuilder.toStringGet(path);

        // A path for which CommandBuilder returns null sends no request, and get returns false.
        if (null != cmd) {
            ret = requestGet(cmd, 0L);
        }

        return (ret);
    }

    @Override
    public void onResponseError(int status) {
        super.onResponseError(status);

        if (null != callback) {
            // HTTP errors pass 0 as the error code and the status as the second argument.
            callback.onErrorResponsed(0, status);
        }
    }

    @Override
    public void onRequestError() {
        super.onRequestError();

        if (null != callback) {
            callback.onErrorResponsed(Callback.ERROR_REQUEST, 0);
        }
    }

    @Override
    public void onResponseCompleted(Object response) {
        super.onResponseCompleted(response);

        if (null != callback) {
            if (response instanceof InputStream) {
                callback.onResponsed((InputStream) response);
            } else {
                // A completed response that is not an InputStream is reported as a response error
                // with status 200.
                callback.onErrorResponsed(Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
            }
        }
    }

    public interface Callback extends HttpBaseFunction.Callback {

        public void onResponsed(InputStream bin);
    }
}
