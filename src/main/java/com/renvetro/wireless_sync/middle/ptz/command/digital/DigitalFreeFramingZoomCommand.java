package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: free framing. The caller puts the target pan, tilt and zoom in the model first; the
 * zoom is kept in range and the crop inside the picture.
 */
public class DigitalFreeFramingZoomCommand extends DigitalCommandBase implements PTZCommand {

    public DigitalFreeFramingZoomCommand(PTZModel model,
            DigitalPTZController controller,
            Object lock,
            DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }

    @Override
    public boolean execute() {
        int deciZoom = Math.max(Math.min(mModel.getDeciZoom(), mModel.getDeciZoomMax()),
                                mModel.getDeciZoomMin());
        return zoomTo(mModel.getPan(), mModel.getTilt(), deciZoom, mModel.getDigitalMoveSpeed());
    }
}
