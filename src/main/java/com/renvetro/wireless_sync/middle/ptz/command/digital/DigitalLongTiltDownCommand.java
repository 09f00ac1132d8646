package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: long press tilt down (toward the Y maximum): one request toward the edge, ended by
 * the stop command.
 */
public class DigitalLongTiltDownCommand extends DigitalCommandBase implements PTZCommand {

    public DigitalLongTiltDownCommand(PTZModel model,
            DigitalPTZController controller,
            Object lock,
            DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }

    @Override
    public boolean execute() {
        int deciZoom = mModel.getDeciZoom();
        int nextY = mModel.getDigitalTiltByDeciZoom(mModel.getTiltMax(), deciZoom);

        // No model write; the end position is known only after the stop.
        return sendAndWait(mModel.getPan(), nextY, deciZoom, mModel.getDigitalMoveSpeed(), true);
    }
}
