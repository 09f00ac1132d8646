/*
 * Tilts down by a short step: it sends an absolute pan/tilt position built from the model's
 * current pan, a lowered tilt and the short pan and tilt speeds, waits for the inherited response,
 * and stores the new tilt only on success.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaShortTiltDownCommand extends MechaCommandBase
    implements PTZCommand {

  public MechaShortTiltDownCommand(PTZModel model,
      PTZController controller,
      Object lock,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, lock, listener);
  }

  private static final String TAG = "MechaShortTiltDownCommand";

  private static final boolean D = false;

  @Override
  public boolean execute() {
    boolean result = false;
    int pan = mModel.getPan();
    int tilt = mModel.getTilt();
    // The tilt is floored at the minimum, so tilt 20 minus a step of 10 gives 10, while tilt -85
    // with a minimum of -90 gives -90.
    tilt = Math.max(tilt - mModel.getShortTiltDegrees(), mModel.getTiltMin());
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
