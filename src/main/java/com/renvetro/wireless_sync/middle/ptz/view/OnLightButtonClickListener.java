package com.renvetro.wireless_sync.middle.ptz.view;

import android.view.View;

import com.renvetro.wireless_sync.middle.ptz.UIEventHandler;

/**
 * Click listener of a light button: sends its event code to the PTZ UI event handler.
 */
public class OnLightButtonClickListener implements View.OnClickListener {

    private final UIEventHandler mHandler;
    private final int mEventCode;

    /**
     * @param handler the PTZ UI event handler
     * @param eventCode 15: light on, 16: auto, 17: off
     */
    public OnLightButtonClickListener(UIEventHandler handler, int eventCode) {
        mHandler = handler;
        mEventCode = eventCode;
    }

    @Override
    public void onClick(View v) {
        mHandler.sendEmptyMessage(mEventCode);
    }
}
