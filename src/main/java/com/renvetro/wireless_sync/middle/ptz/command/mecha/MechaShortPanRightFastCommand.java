/*
 * Pans a short step right with a different action value than the plain short-right command, then
 * waits for the inherited response and, only on success, stores the pan capped at the model's
 * maximum.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaShortPanRightFastCommand extends MechaCommandBase
    implements PTZCommand {

  public MechaShortPanRightFastCommand(PTZModel model,
      PTZController controller,
      Object lock,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, lock, listener);
  }

  public MechaShortPanRightFastCommand(PTZModel model,
      PTZController controller) {
    super(model, controller);
  }

  private static final String TAG = "MechaShortPanRightFastCommand";

  private static final boolean D = false;

  @Override
  public boolean execute() {
    boolean result = false;
    int pan = mModel.getPan();
    pan = Math.min(pan + mModel.getShortPanDegrees(), mModel.getPanMax());

    // The model's pan is updated only after both this call and the wait return true; any failure
    // leaves it as it was.
    result = mController.setPanTiltAction(2, 0, mCommandListener);

    if (result == true) {
      result = super.waitCommandResponse();
      if (result == true)
        mModel.setPan(pan);
    }
    return result;
  }
}
