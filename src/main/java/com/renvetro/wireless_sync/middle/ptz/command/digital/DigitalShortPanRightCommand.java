/*
 * Moves the crop one short pan step right, clamped for the current zoom, in one setCtrl request
 * whose result it waits for.
 */
package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: one pan step to the right, kept inside the picture at the current zoom.
 */
public class DigitalShortPanRightCommand extends DigitalCommandBase implements PTZCommand {

    public DigitalShortPanRightCommand(PTZModel model,
            DigitalPTZController controller,
            Object lock,
            DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }

    @Override
    public boolean execute() {
        int deciZoom = mModel.getDeciZoom();
        // The sum may pass the picture edge, e.g. pan 90 plus step 20 gives 110; the next line
        // brings it back.
        int nextX = mModel.getPan() + mModel.getDigitalShortPanStep();
        nextX = mModel.getDigitalPanByDeciZoom(nextX, deciZoom);

        boolean ret = sendAndWait(nextX, mModel.getTilt(), deciZoom, mModel.getDigitalMoveSpeed(),
                                  false);
        if (ret) {
            // Only pan is written, and only after success.
            mModel.setPan(nextX);
        }
        return ret;
    }
}
