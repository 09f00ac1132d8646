package com.renvetro.wireless_sync.middle.camera.ptz;

import com.renvetro.wireless_sync.middle.webapi.CommandBuilder;
import com.renvetro.wireless_sync.middle.webapi.CommandParser;
import com.renvetro.wireless_sync.middle.webapi.PTZPositionParser;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

/**
 * Reads the pan/tilt position with a GetCamStatus request. One request at a time; the listener is
 * called once, on the HTTP thread.
 *
 * GetCamStatus carries no zoom position, so deciZoom is always reported as 0.
 */
public class PTZStatusImpl extends HttpBaseFunction implements PTZStatus {

    private OnPTZStatusListener mListener;

    public PTZStatusImpl(final HttpClientString i_http) {
        super(i_http);
    }

    /**
     * Returns false, leaving the pending listener in place, while an earlier request is in flight.
     */
    @Override
    public synchronized boolean request(final OnPTZStatusListener i_listener) {
        if (!isIdle()) {
            return false;
        }
        // Stored before sending, so a fast reply still finds it.
        mListener = i_listener;
        boolean ret = requestPost(CommandBuilder.toStringGetPtposition(), 0L);
        if (!ret) {
            mListener = null;
        }
        return ret;
    }

    /**
     * Drops the pending listener and aborts the request.
     */
    @Override
    public void abort() {
        takeListener();
        super.abort();
    }

    @Override
    public void onRequestError() {
        super.onRequestError();
        callListener(false, 0, 0);
    }

    @Override
    public void onResponseError(final int i_code) {
        super.onResponseError(i_code);
        callListener(false, 0, 0);
    }

    @Override
    public void onResponseCompleted(final Object i_data) {
        super.onResponseCompleted(i_data);
        DataBundle position = null;
        if (i_data instanceof String) {
            try {
                position = new CommandParser((String) i_data).getPTPosition();
            } catch (IllegalArgumentException ignore) {
            }
        }
        // valid is the camera's PanValid flag; an error or unparsable reply is invalid.
        if ((position != null) && PTZPositionParser.isSuccess(position)) {
            callListener(PTZPositionParser.isValid(position),
                         PTZPositionParser.getPan(position),
                         PTZPositionParser.getTilt(position));
        } else {
            callListener(false, 0, 0);
        }
    }

    private synchronized OnPTZStatusListener takeListener() {
        OnPTZStatusListener temp = mListener;
        mListener = null;
        return temp;
    }

    private void callListener(boolean valid, int pan, int tilt) {
        // Taken and cleared first, so the listener may request again.
        OnPTZStatusListener temp = takeListener();
        if (temp != null) {
            temp.onResponse(valid, pan, tilt, 0);
        }
    }
}
