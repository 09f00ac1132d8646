/*
 * Pans a short step left: it sends a fixed pan/tilt action to the controller, waits through the
 * inherited response method, and writes the new pan to the model only if both steps succeed.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaShortPanLeftCommand extends MechaCommandBase
    implements PTZCommand {

  public MechaShortPanLeftCommand(PTZModel model,
      PTZController controller,
      Object lock,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, lock, listener);
  }

  public MechaShortPanLeftCommand(PTZModel model,
      PTZController controller,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, listener);
  }

  private static final String TAG = "MechaShortPanLeftCommand";

  private static final boolean	D	= false;

  @Override
  public boolean execute() {
    boolean result = false;
    int pan = mModel.getPan();
    // The lower bound is the model's minimum. For example, pan 10 with a step of 15 gives -5, but
    // pan -165 with a minimum of -170 gives -170.
    pan = Math.max(pan - mModel.getShortPanDegrees(), mModel.getPanMin());
    int tilt = mModel.getTilt();
    int panSpeed = mModel.getShortPanSpeed();
    int tiltSpeed = mModel.getShortTiltSpeed();

    // The computed pan is not sent; the controller receives only these action values, and the
    // model records the target afterwards.
    result = mController.setPanTiltAction(-1, 0, mCommandListener);

    if (result == true)
    {
      result = super.waitCommandResponse();

      if (result == true)
        mModel.setPan(pan);
    }
    return result;

  }

}
