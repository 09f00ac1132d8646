package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: long press tilt up (toward the Y minimum): one request toward the edge, ended by
 * the stop command.
 */
public class DigitalLongTiltUpCommand extends DigitalCommandBase implements PTZCommand {

    public DigitalLongTiltUpCommand(PTZModel model,
                                    DigitalPTZController controller,
                                    Object lock,
                                    DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }

    @Override
    public boolean execute() {
        int deciZoom = mModel.getDeciZoom();
        int nextY = mModel.getDigitalTiltByDeciZoom(mModel.getTiltMin(), deciZoom);

        // No model write; the end position is known only after the stop.
        return sendAndWait(mModel.getPan(), nextY, deciZoom, mModel.getDigitalMoveSpeed(), true);
    }
}
