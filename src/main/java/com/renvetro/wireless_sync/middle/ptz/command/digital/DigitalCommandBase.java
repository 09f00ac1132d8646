package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Base of the digital PTZ commands, twin of MechaCommandBase.
 */
public class DigitalCommandBase {

    /**
     * Holds the command parameters, the position and the completion flags.
     */
    protected PTZModel mModel;

    protected DigitalPTZController mController;

    /**
     * Shared lock; the result listener notifies on it.
     */
    protected Object mLock;

    /**
     * Receives the controller's result for this command.
     */
    protected DigitalPTZController.OnDigitalPTZControllerListener mCommandListener;

    public DigitalCommandBase(PTZModel model,
                              DigitalPTZController controller,
                              Object lock,
                              DigitalPTZController.OnDigitalPTZControllerListener listener) {

        mModel = model;
        mController = controller;
        mLock = lock;
        mCommandListener = listener;
    }

    /**
     * Waits until the listener marks the command completed.
     *
     * @return the command result, true: success false: failure
     */
    public boolean waitCommandResponse() {
        boolean ret = false;

        // Re-checks the flag, so a spurious wakeup does not end the wait.
        synchronized(mLock) {
            while(!mModel.isCommandCompleted()) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    // As in MechaCommandBase, an interrupted wait counts as failure, and the
                    // interrupt status is kept.
                    mModel.setCommandResult(false);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            ret = mModel.getCommandResult();
            // Reset so that the next command waits for its own response.
            mModel.setCommandCompletion(false);
        }
        return ret;
    }

    /**
     * Sends one setCtrl request and, if it was accepted, waits for its result.
     *
     * @return true only if the request was accepted and succeeded
     */
    protected boolean sendAndWait(int x, int y, int deciZoom, int speed, boolean isUseDIS) {
        boolean ret = mController.setCtrl(x, y, deciZoom, speed, isUseDIS, mCommandListener);
        if (ret) {
            ret = waitCommandResponse();
        }
        return ret;
    }

    /**
     * Moves the crop to pan/tilt at the zoom, pan and tilt re-clamped so the crop fits the
     * picture, and writes the model only after a confirmed success.
     */
    protected boolean zoomTo(int pan, int tilt, int deciZoom, int speed) {
        int nextX = mModel.getDigitalPanByDeciZoom(pan, deciZoom);
        int nextY = mModel.getDigitalTiltByDeciZoom(tilt, deciZoom);

        boolean ret = sendAndWait(nextX, nextY, deciZoom, speed, false);
        if (ret) {
            mModel.setPanTiltZoom(nextX, nextY, deciZoom);
        }
        return ret;
    }
}
