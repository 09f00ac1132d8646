/*
 * Pans a short step left with a different action value than the plain short-left command, but
 * keeps the same bookkeeping: send, wait for the inherited response, then store the clamped pan in
 * the model on success.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaShortPanLeftFastCommand extends MechaCommandBase
    implements PTZCommand {

  public MechaShortPanLeftFastCommand(PTZModel model,
      PTZController controller,
      Object lock,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, lock, listener);
  }

  /**
   * This constructor passes no lock or listener to the base class.
   */
  public MechaShortPanLeftFastCommand(PTZModel model,
      PTZController controller) {
    super(model, controller);
  }

  private static final String TAG = "MechaShortPanLeftFastCommand";

  private static final boolean D = false;

  @Override
  public boolean execute() {
    boolean result = false;
    int pan = mModel.getPan();
    // This uses the same clamp as the short-left command, so pan 5 with a step of 15 and a minimum
    // of 0 stores 0.
    pan = Math.max(pan - mModel.getShortPanDegrees(), mModel.getPanMin());

    result = mController.setPanTiltAction(-2, 0, mCommandListener);

    if (result == true) {
      result = super.waitCommandResponse();
      if (result == true)
        mModel.setPan(pan);
    }
    return result;
  }
}
