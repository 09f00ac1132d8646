/*
 * Zooms out by one short step: it sends the lowered zoom as an absolute position with the model's
 * speed parameter, waits for the inherited response, and stores the new zoom in the model only on
 * success.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaShortWideCommand extends MechaCommandBase
    implements PTZCommand {

  public MechaShortWideCommand(PTZModel model,
      PTZController controller,
      Object lock,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, lock, listener);
  }

  private static final String TAG = "MechaShortWideCommand";

  private static final boolean D = false;

  @Override
  public boolean execute() {
    boolean result = false;

    int deciZoom = mModel.getDeciZoom();
    // The zoom is floored at the minimum, so zoom 20 minus a step of 5 gives 15, while zoom 3 with
    // a minimum of 0 gives 0.
    deciZoom = Math.max(deciZoom - mModel.getShortZoomStep(), mModel.getDeciZoomMin());

    int zoomSpeed = mModel.getCameraZoomSpeedParam();
    result = mController.setDeciZoomPosition(deciZoom, zoomSpeed, mCommandListener);

    if (result == false) {
      result = false;
    }
    else {
      result = super.waitCommandResponse();
      if (result == true)
        mModel.setDeciZoom(deciZoom);
    }
    return result;
  }

}
