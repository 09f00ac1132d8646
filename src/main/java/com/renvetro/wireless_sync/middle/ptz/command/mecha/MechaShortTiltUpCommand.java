/*
 * Tilts up by a short step: it sends an absolute position that keeps the model's pan and raises
 * the tilt at the short pan and tilt speeds, then waits for the inherited response and stores the
 * new tilt only on success.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaShortTiltUpCommand extends MechaCommandBase implements PTZCommand {

  public MechaShortTiltUpCommand(PTZModel model,
      PTZController controller,
      Object lock,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, lock, listener);
  }

  private static final String TAG = "MechaShortTiltUpCommand";

  private static final boolean D = false;

  @Override
  public boolean execute() {
    boolean result = false;
    int pan = mModel.getPan();
    int tilt = mModel.getTilt();
    // The tilt is capped at the maximum, so tilt 20 plus a step of 10 gives 30, while tilt 85 with
    // a maximum of 90 gives 90.
    tilt = Math.min(tilt + mModel.getShortTiltDegrees(), mModel.getTiltMax());
    int panSpeed = mModel.getShortPanSpeed();
    int tiltSpeed = mModel.getShortTiltSpeed();

    result = mController.setPanTiltPosition(pan,
        tilt,
        panSpeed,
        tiltSpeed,
        mCommandListener);

    if (result == false) {
      // can't call setPanTiltPosition...
      result = false;
    }
    else {
      result = super.waitCommandResponse();
      if (result == true)
        mModel.setTilt(tilt);
    }
    return result;
  }

}
