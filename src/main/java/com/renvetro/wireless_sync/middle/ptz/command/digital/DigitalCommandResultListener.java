package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.controller.PTZStatusAdapter;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Result listener of the digital PTZ commands, twin of MechaCommandResultListener.
 *
 * Without a status adapter it stores the controller's result and wakes the waiting command. With
 * one, a success is followed by a position read, and DigitalStatusResponseListener completes the
 * command when the position arrives.
 */
public class DigitalCommandResultListener
    implements DigitalPTZController.OnDigitalPTZControllerListener {

    /**
     * Pause between the command and the status request.
     */
    private static final int REQUEST_DELAY_MS = 600;

    private PTZModel mModel;

    private Object mLock;

    private PTZStatusAdapter mStatus;

    private DigitalStatusResponseListener mStatusResponseListener;

    public DigitalCommandResultListener(Object lock,
                                        PTZModel model) {
        mLock = lock;
        mModel = model;
        mStatus = null;
        mStatusResponseListener = null;
    }

    public DigitalCommandResultListener(Object lock,
                                        PTZModel model,
                                        PTZStatusAdapter status) {
        mLock = lock;
        mModel = model;
        mStatus = status;
        mStatusResponseListener = new DigitalStatusResponseListener(mLock, mModel);
    }

    @Override
    public void onResponse(boolean isSuccess) {
        if (mStatusResponseListener != null && isSuccess) {
            try {
                Thread.sleep(REQUEST_DELAY_MS);
            } catch (InterruptedException e) {
                // As in the mecha twin, an interrupted delay completes with true.
                complete(true);
                return;
            }
            // The status listener completes the command from here on.
            if (mStatus.request(mStatusResponseListener)) {
                return;
            }
            isSuccess = false;
        }
        complete(isSuccess);
    }

    private void complete(boolean result) {
        // Result and flag are set together under the lock, so the woken waiter sees both.
        synchronized(mLock) {
            mModel.setCommandResult(result);
            mModel.setCommandCompletion(true);
            mLock.notifyAll();
        }
    }
}
