/*
 * Moves the crop one short tilt step down, clamped for the current zoom, in one setCtrl request
 * whose result it waits for.
 */
package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: one tilt step down (toward the Y maximum), kept inside the picture at the current
 * zoom.
 */
public class DigitalShortTiltDownCommand extends DigitalCommandBase implements PTZCommand {

    public DigitalShortTiltDownCommand(PTZModel model,
            DigitalPTZController controller,
            Object lock,
            DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }

    @Override
    public boolean execute() {
        int deciZoom = mModel.getDeciZoom();
        // Adding moves toward the Y maximum; e.g. tilt 70 plus step 20 gives 90, which the next
        // line pulls back if the crop would leave the picture.
        int nextY = mModel.getTilt() + mModel.getDigitalShortTiltStep();
        nextY = mModel.getDigitalTiltByDeciZoom(nextY, deciZoom);

        boolean ret = sendAndWait(mModel.getPan(), nextY, deciZoom, mModel.getDigitalMoveSpeed(),
                                  false);
        if (ret) {
            // Only tilt is written, and only after success.
            mModel.setTilt(nextY);
        }
        return ret;
    }
}
