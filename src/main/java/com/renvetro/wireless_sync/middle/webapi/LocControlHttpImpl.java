/*
 * Turns the camera's location control on or off with a SetCamCtrlLocation POST and reports the
 * answer through its Callback. setStart and setStop differ only in the flag given to
 * CommandBuilder. Both go through setRequest, which clears isIdle while a post is outstanding. The
 * base class's error and completion hooks forward the outcome to the callback, and each of them
 * sets isIdle back to true.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.net.HttpURLConnection;

public class LocControlHttpImpl extends HttpBaseFunction {

    private static final boolean D = false;

    private static final String TAG = "EVERIO LocControlHttpImpl";

    private final Callback callback;

    /**
     * False while a post is outstanding; set true by the constructor and by each of the three
     * callback hooks.
     */
    private boolean isIdle = false;

    public LocControlHttpImpl(HttpClientString httpClient, Callback cb) {

        super(httpClient);

        callback = cb;

        isIdle = true;
    }

    public boolean setStart() {
        String[] cmd = CommandBuilder.toStringSetCamCtrlLocation(true);

        return (setRequest(cmd));
    }

    public boolean setStop() {
        String[] cmd = CommandBuilder.toStringSetCamCtrlLocation(false);

        return (setRequest(cmd));
    }

    private boolean setRequest(String[] cmd) {

        boolean ret = false;

        // A null command sends nothing and leaves isIdle unchanged.
        if (null != cmd) {
            if (true == isIdle) {

                isIdle = false;

                ret = requestPost(cmd, 0L);
            }

            if (false == ret) {
                isIdle = true;
            }
        }

        return (ret);
    }

    @Override
    public void onRequestError() {
        super.onRequestError();

        if (null != callback) {
            callback.onErrorResponsed(Callback.ERROR_REQUEST, 0);
        }

        isIdle = true;
    }

    @Override
    public void onResponseError(int status) {
        super.onResponseError(status);

        if (null != callback) {
            callback.onErrorResponsed(Callback.ERROR_RESPONSE, status);
        }

        isIdle = true;
    }

    @Override
    public void onResponseCompleted(Object response) {
        super.onResponseCompleted(response);

        if (null != callback) {
            CommandParser parser = null;

            if (response instanceof String) {
                try {
                    parser = new CommandParser((String) response);
                } catch (IllegalArgumentException e) {
                }
            }

            if (null != parser) {
                if (true == parser.isSetCamCtrlLocation()) {
                    // Reports true only when Result is exactly Success. Any other Result,
                    // including an error string, gives false rather than an error callback.
                    callback.onResponsed(parser.isSuccess());
                } else {
                    callback.onErrorResponsed(Callback.ERROR_CMD_FAILED, HttpURLConnection.HTTP_OK);
                }
            } else {
                callback.onErrorResponsed(Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
            }
        }

        // Reset outside the callback check, so the flag is restored even when no callback was
        // supplied.
        isIdle = true;
    }

    public interface Callback extends HttpBaseFunction.Callback {

        static final int ERROR_CMD_FAILED = 10;

        public void onResponsed(boolean result);
    }
}
