/*
 * Zooms one short step toward tele, capped at the zoom maximum, and moves through zoomTo at the
 * short zoom speed instead of the move speed.
 */
package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: one zoom step toward tele, twin of DigitalShortWideCommand.
 */
public class DigitalShortTeleCommand extends DigitalCommandBase implements PTZCommand {

    public DigitalShortTeleCommand(PTZModel model,
                                   DigitalPTZController controller,
                                   Object lock,
                                   DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }

    @Override
    public boolean execute() {
        // Example: zoom 35, step 10, maximum 40 gives 40; zoomTo then re-clamps pan and tilt for
        // the narrower crop.
        int deciZoom = Math.min(mModel.getDeciZoom() + mModel.getDigitalShortZoomStep(),
                                mModel.getDeciZoomMax());
        return zoomTo(mModel.getPan(), mModel.getTilt(), deciZoom, mModel.getDigitalShortZoomSpeed());
    }
}
