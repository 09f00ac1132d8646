/*
 * Drives mechanical pan-tilt over HTTP on top of Controller. Commands are built by CommandBuilder
 * and sent with execPost, with the private OnResponseListenerImpl as the base class's pending
 * listener. When the reply arrives, onResponse turns it into a success flag via CommandParser.
 * OnResponseListenerImpl then clears onPTZControllerListener and forwards the flag to the caller's
 * listener. That listener is stored only after execPost accepts the command, and hasListener lets
 * setPanTiltAction refuse a new action while an earlier one still awaits its answer.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

import android.util.Log;

import com.renvetro.wireless_sync.middle.Remocon;
import com.renvetro.wireless_sync.middle.camera.httpimpl.Controller;
import com.renvetro.wireless_sync.middle.webapi.CommandBuilder;
import com.renvetro.wireless_sync.middle.webapi.CommandParser;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

public class PTZControllerImpl extends Controller implements PTZController {

    private static final String TAG = "PTZControllerImpl";
    private static final boolean D = false;

    private HttpClientString httpControl;
    private OnPTZControllerListener onPTZControllerListener;
    private OnResponseListenerImpl onResponseListenerImpl;
    private int[] capacity;

    /**
     * Only the pan limits come from the hello data; the other four capacity entries keep Java's
     * default of 0.
     */
    public PTZControllerImpl(final HttpClientString i_http, final DataBundle i_helloData) {
        super(i_http);
        this.httpControl = i_http;

        this.capacity = new int[PTZController.INDEX_MAX];
        this.capacity[PTZController.INDEX_PAN_MAX] = i_helloData.getInt("PanMax");
        this.capacity[PTZController.INDEX_PAN_MIN] = i_helloData.getInt("PanMin");

        this.onResponseListenerImpl = new OnResponseListenerImpl();
        // setEnable runs last, after the reply bridge exists, so the object accepts commands as
        // soon as construction finishes.
        setEnable();
    }

    //
    // implements PTZController
    //
    @Override
    public boolean setPanTilt(int i_pan, int i_tilt, int i_speed, OnPTZControllerListener i_listener) {
        // i_speed is passed for both pan and tilt speed; the caller's listener is kept only if
        // execPost accepted the command, and setListener leaves an earlier pending listener in
        // place.
        boolean ans = execPost(CommandBuilder.toStringSetPTPosition(i_pan, i_tilt, i_speed, i_speed),
                this.onResponseListenerImpl);
        if (ans) {
            setListener(i_listener);
        }
        return ans;
    }

    @Override
    public boolean setDeciZoomPosition(int i_deciZoom, int i_speed, OnPTZControllerListener i_listener) {
        Log.d(TAG, "setZoomPosition() : deciZoom=" + i_deciZoom + " speed=" + i_speed);
        if (null != i_listener) {
            setListener(i_listener);
        }
        return true;
    }

    @Override
    public boolean setRelativeZoom(int i_relativeZoom, OnPTZControllerListener i_listener) {
        Log.d(TAG, "setRelativeZoom() : relativeZoom=" + i_relativeZoom);
        if (null != i_listener) {
            setListener(i_listener);
        }
        return true;
    }

    @Override
    public boolean setPanTiltAction(int i_pan, int i_tilt, OnPTZControllerListener i_listener) {
        boolean ans = false;
        // only one request in flight at a time
        if (!hasListener()) {
            ans = execPost(CommandBuilder.toStringSetPTAction(i_pan, i_tilt), this.onResponseListenerImpl);
        }
        if (ans) {
            setListener(i_listener);
        }
        return ans;
    }

    @Override
    public boolean setPanTiltPosition(int i_panPosition, int i_tiltPosition, int i_panSpeed, int i_tiltSpeed,
            OnPTZControllerListener i_listener) {
        if (null != i_listener) {
            setListener(i_listener);
        }
        return true;
    }

    @Override
    public void abort() {
    }

    @Override
    public int[] getCapacity() {
        return capacity;
    }

    @Override
    public boolean teleBegin1(OnPTZControllerListener i_listener) {
        if (null != i_listener) {
            i_listener.onResponse(true);
        }
        return true;
    }

    @Override
    public boolean teleBegin2(OnPTZControllerListener i_listener) {
        if (null != i_listener) {
            i_listener.onResponse(true);
        }
        return true;
    }

    @Override
    public boolean teleBegin3(OnPTZControllerListener i_listener) {
        if (null != i_listener) {
            i_listener.onResponse(true);
        }
        return true;
    }

    @Override
    public boolean teleEnd(OnPTZControllerListener i_listener) {
        if (null != i_listener) {
            i_listener.onResponse(true);
        }
        return true;
    }

    @Override
    public boolean wideBegin1(OnPTZControllerListener i_listener) {
        if (null != i_listener) {
            i_listener.onResponse(true);
        }
        return true;
    }

    @Override
    public boolean wideBegin2(OnPTZControllerListener i_listener) {
        if (null != i_listener) {
            i_listener.onResponse(true);
        }
        return true;
    }

    @Override
    public boolean wideBegin3(OnPTZControllerListener i_listener) {
        if (null != i_listener) {
            i_listener.onResponse(true);
        }
        return true;
    }

    @Override
    public boolean wideEnd(OnPTZControllerListener i_listener) {
        if (null != i_listener) {
            i_listener.onResponse(true);
        }
        return true;
    }

    @Override
    public boolean cangelight(String status, OnPTZControllerListener i_listener) {
        boolean ans = false;
        new Remocon(httpControl, null, null);
        // Assigns the listener field directly, so unlike setListener it replaces any listener
        // still waiting.
        ans = execPost(CommandBuilder.toStringSetCamAutoCtrl(status), this.onResponseListenerImpl);
        if (ans) {
            onPTZControllerListener = i_listener;
        }
        return ans;
    }

    /**
     * true only for a String reply that CommandParser accepts and marks successful; null (sent by
     * Controller after an HTTP error status), other types and strings whose parsing throws
     * IllegalArgumentException all yield false.
     */
    @Override
    public boolean onResponse(Object i_res) {
        boolean ret = false;

        CommandParser commandParser = null;

        if ((i_res instanceof String)) {
            try {
                commandParser = new CommandParser((String) i_res);

            } catch (IllegalArgumentException iae) {

            }

            if (null != commandParser) {
                ret = commandParser.isSuccess();
            }
        }

        return ret;

    }

    /**
     * Adapts Controller's reply callbacks to the caller's OnPTZControllerListener; a request error
     * is reported as onResponse(false).
     */
    private class OnResponseListenerImpl implements OnResponseListener {
        @Override
        public void onResponse(boolean isResSuccess) {
            OnPTZControllerListener temp = getListener();
            if (null != temp) {
                // Cleared before the callback so hasListener is false again and the listener can
                // issue the next setPanTiltAction from inside it.
                clearListener();
                temp.onResponse(isResSuccess);
            }
        }

        @Override
        public void onRequestError() {
            OnPTZControllerListener temp = getListener();
            if (null != temp) {
                clearListener();
                temp.onResponse(false);
            }
        }
    };

    /**
     * Synchronized like the other listener accessors, so the check sees updates made by the reply
     * callbacks.
     */
    private synchronized boolean hasListener() {
        boolean ret = false;
        if (null != onPTZControllerListener) {
            ret = true;
        }
        return ret;
    }

    /**
     * The first listener wins: a call while one is stored is ignored.
     */
    private synchronized void setListener(final OnPTZControllerListener i_listener) {
        if (null == this.onPTZControllerListener) {
            this.onPTZControllerListener = i_listener;
        }
    }

    private synchronized void clearListener() {
        this.onPTZControllerListener = null;
    }

    private synchronized OnPTZControllerListener getListener() {
        return this.onPTZControllerListener;
    }

}
