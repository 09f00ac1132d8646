/*
 * Pans a short step right: it sends a fixed pan/tilt action, waits through the inherited response
 * method, and only on success stores the new pan, capped at the model's maximum.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaShortPanRightCommand extends MechaCommandBase
    implements PTZCommand {

  public MechaShortPanRightCommand(PTZModel model,
      PTZController controller,
      Object lock,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, lock, listener);
  }

  public MechaShortPanRightCommand(PTZModel model,
      PTZController controller,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, listener);
  }

  private static final String TAG = "MechaShortPanRightCommand";

  private static final boolean D = false;

  @Override
  public boolean execute() {
    boolean result = false;
    int pan = mModel.getPan();
    // The upper bound is the model's maximum. For example, pan 100 with a step of 15 gives 115,
    // while pan 165 with a maximum of 170 gives 170.
    pan = Math.min(pan + mModel.getShortPanDegrees(), mModel.getPanMax());
    int tilt = mModel.getTilt();
    int panSpeed = mModel.getShortPanSpeed();
    int tiltSpeed = mModel.getShortTiltSpeed();

    result = mController.setPanTiltAction(1, 0, mCommandListener);

    // A failed send returns false at once without waiting, and the model's pan is left unchanged.
    if (result == true) {
      result = super.waitCommandResponse();

      if (result == true)
        mModel.setPan(pan);
    }
    return result;
  }
}
