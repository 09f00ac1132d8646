package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: long press pan to the right: one request toward the edge, ended by the stop
 * command.
 */
public class DigitalLongPanRightCommand extends DigitalCommandBase implements PTZCommand {

    public DigitalLongPanRightCommand(PTZModel model,
            DigitalPTZController controller,
            Object lock,
            DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }

    @Override
    public boolean execute() {
        int deciZoom = mModel.getDeciZoom();
        int nextX = mModel.getDigitalPanByDeciZoom(mModel.getPanMax(), deciZoom);

        // No model write; the end position is known only after the stop.
        return sendAndWait(nextX, mModel.getTilt(), deciZoom, mModel.getDigitalMoveSpeed(), true);
    }
}
