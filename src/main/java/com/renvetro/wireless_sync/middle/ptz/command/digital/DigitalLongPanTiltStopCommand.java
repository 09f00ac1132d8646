package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Digital PTZ: ends a long pan/tilt press. The stop request is the same all-zero setCtrl that
 * ends a zoom press, so this reuses DigitalZoomEndCommand.
 */
public class DigitalLongPanTiltStopCommand extends DigitalZoomEndCommand {

    public DigitalLongPanTiltStopCommand(PTZModel model,
            DigitalPTZController controller,
            Object lock,
            DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);
    }
}
