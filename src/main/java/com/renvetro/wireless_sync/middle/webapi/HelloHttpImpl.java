/*
 * Fetches the camera's feature list with one GET request and reports the outcome through its
 * Callback. get() builds the GetCamFeature command and hands it to the base class, whose
 * request-error, response-error and completion hooks forward the outcome. A completed reply is
 * parsed with CommandParser. A session error goes to onSessionError and a feature reply goes to
 * onResponsed; anything else becomes an error code paired with HTTP 200.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.net.HttpURLConnection;

public class HelloHttpImpl extends HttpBaseFunction {
    private static final boolean D = false;
    
    private static final String TAG = "EVERIO HelloHttpImpl";
    
    private final Callback callback;
    
    public HelloHttpImpl(HttpClientString httpClient, Callback cb) {
        super(httpClient);
        callback = cb;
    }
    
    public boolean get() {
        String[] cmd = CommandBuilder.toStringGetCamFeature();
        
        return(requestGet(cmd, 0L));
    }

    @Override
    public void onRequestError() {
        super.onRequestError();

        if (null != callback) {
            callback.onErrorResponsed(Callback.ERROR_REQUEST, 0);
        }
    }

    @Override
    public void onResponseError(int status) {
        super.onResponseError(status);

        if (null != callback) {
            // Unlike the other error paths, this one passes 0 as the error code and the HTTP
            // status as the second argument.
            callback.onErrorResponsed(0, status);
        }
    }

    @Override
    public void onResponseCompleted(Object response) {
        super.onResponseCompleted(response);

        CommandParser parser = null;
        
        if (null != callback) {
            if (response instanceof String) {
                try {
                    parser = new CommandParser((String)response);
                }
                catch(IllegalArgumentException e) {
                }
            }

            if (null != parser) {
                if (true == parser.isErrorSession()) {
                    callback.onSessionError();
                }
                else {
                    if (true == parser.isGetCamFeature()) {
                        // getCameraFeature returns null for a GetCamFeature reply whose Result is
                        // not Success, so onResponsed can receive null.
                        callback.onResponsed(parser.getCameraFeature());
                    }
                    else {
                        // The reply parsed but was for another command, so it is reported as a
                        // command failure even though the transport returned 200.
                        callback.onErrorResponsed(Callback.ERROR_CMD_FAILED, HttpURLConnection.HTTP_OK);
                    }
                }
            }
            else {
                callback.onErrorResponsed(Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
            }
        }
    }

    public interface Callback extends HttpBaseFunction.Callback {
        
        /**
         * Code sent with HTTP 200 when a reply parsed but named another command.
         */
        static final int ERROR_CMD_FAILED = 10;
        
        public void onResponsed(DataBundle result);
        
        public void onSessionError();
    }
}
