/*
 * Clamps the model's preset zoom into the zoom range, then hands the preset pan, tilt and that
 * zoom to zoomTo, which fits the crop in the picture and updates the model only on success.
 */
package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: moves to the preset position and zoom held in the model, kept inside the picture.
 */
public class DigitalRecallPresetCommand extends DigitalCommandBase implements PTZCommand {

    public DigitalRecallPresetCommand(PTZModel model,
            DigitalPTZController controller,
            Object lock,
            DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }

    @Override
    public boolean execute() {
        // For a range 10 to 40, preset 50 becomes 40 and preset 5 becomes 10.
        int deciZoom = Math.max(Math.min(mModel.getPresetDeciZoom(), mModel.getDeciZoomMax()),
                                mModel.getDeciZoomMin());
        return zoomTo(mModel.getPresetPan(), mModel.getPresetTilt(), deciZoom, mModel.getDigitalMoveSpeed());
    }
}
