/*
 * Moves the crop one short tilt step up, clamped for the current zoom, in one setCtrl request
 * whose result it waits for.
 */
package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: one tilt step up (Y grows downwards, so toward the Y minimum), kept inside the
 * picture at the current zoom.
 */
public class DigitalShortTiltUpCommand extends DigitalCommandBase implements PTZCommand {

    public DigitalShortTiltUpCommand(PTZModel model,
                                     DigitalPTZController controller,
                                     Object lock,
                                     DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }

    @Override
    public boolean execute() {
        int deciZoom = mModel.getDeciZoom();
        // Subtracting may go past the top, e.g. tilt 10 minus step 20 gives -10; the next line
        // pulls it back inside the picture.
        int nextY = mModel.getTilt() - mModel.getDigitalShortTiltStep();
        nextY = mModel.getDigitalTiltByDeciZoom(nextY, deciZoom);

        boolean ret = sendAndWait(mModel.getPan(), nextY, deciZoom, mModel.getDigitalMoveSpeed(),
                                  false);
        if (ret) {
            // Only tilt is written after success; pan and zoom were sent unchanged.
            mModel.setTilt(nextY);
        }
        return ret;
    }
}
