/*
 * Sends the crop to the model's digital home point at the current zoom and move speed, in one
 * setCtrl request whose result it waits for.
 */
package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: recentres the crop on the digital home position, keeping the zoom.
 */
public class DigitalHomePositionCommand extends DigitalCommandBase implements PTZCommand {

    public DigitalHomePositionCommand(PTZModel model,
            DigitalPTZController controller,
            Object lock,
            DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }

    @Override
    public boolean execute() {
        int homeX = mModel.getDigitalHomeX();
        int homeY = mModel.getDigitalHomeY();

        // Home coordinates go out without the zoom clamp that the step and preset moves apply.
        boolean ret = sendAndWait(homeX, homeY, mModel.getDeciZoom(), mModel.getDigitalMoveSpeed(),
                                  false);
        // On failure the model keeps its old pan and tilt.
        if (ret) {
            mModel.setPanTilt(homeX, homeY);
        }
        return ret;
    }
}
