package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: flick move. The caller puts the target pan/tilt in the model first; it is kept
 * inside the picture at the current zoom.
 */
public class DigitalFlickPanTiltCommand extends DigitalCommandBase implements PTZCommand {

    public DigitalFlickPanTiltCommand(PTZModel model,
            DigitalPTZController controller,
            Object lock,
            DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }

    @Override
    public boolean execute() {
        int deciZoom = mModel.getDeciZoom();
        int nextX = mModel.getDigitalPanByDeciZoom(mModel.getPan(), deciZoom);
        int nextY = mModel.getDigitalTiltByDeciZoom(mModel.getTilt(), deciZoom);

        boolean ret = sendAndWait(nextX, nextY, deciZoom, mModel.getDigitalMoveSpeed(), false);
        if (ret) {
            mModel.setPanTilt(nextX, nextY);
        }
        return ret;
    }
}
