/*
 * Zooms in by one short step: it computes a target zoom from the model, sends it as an absolute
 * zoom position with the model's speed parameter, waits for the inherited response, and stores the
 * target in the model only on success.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaShortTeleCommand extends MechaCommandBase implements PTZCommand {
  public MechaShortTeleCommand(PTZModel model,
      PTZController controller,
      Object lock,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, lock, listener);
  }

  private static final String TAG = "MechaShortTeleCommand";

  private static final boolean D = false;

  @Override
  public boolean execute() {
    boolean result = false;

    int deciZoom = mModel.getDeciZoom();
    // The target is capped at the maximum, so zoom 40 plus a step of 5 gives 45, but 48 plus 5
    // with a maximum of 50 gives 50.
    deciZoom = Math.min(deciZoom + mModel.getShortZoomStep(), mModel.getDeciZoomMax());

    int zoomSpeed = mModel.getCameraZoomSpeedParam();

    result = mController.setDeciZoomPosition(deciZoom, zoomSpeed, mCommandListener);

    if (result == false) {
      // can't call setDeciZoomPosition...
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
