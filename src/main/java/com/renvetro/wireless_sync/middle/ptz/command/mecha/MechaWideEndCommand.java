/*
 * Ends a wide zoom: it clears the model's completion flag and result, calls the controller's end
 * method, and waits for the inherited response when that call succeeds.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaWideEndCommand extends MechaCommandBase implements PTZCommand {
  public MechaWideEndCommand(PTZModel model,
      PTZController controller,
      Object lock,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, lock, listener);
  }

  private static final String TAG = "MechaWideEndCommand";

  private static final boolean D = false;

  @Override
  public boolean execute() {
    boolean result = false;

    // Both flags are cleared before sending, so they reflect only a reply that arrives after this
    // point and not one left by an earlier command.
    mModel.setCommandCompletion(false);
    mModel.setCommandResult(false);
    result = mController.wideEnd(mCommandListener);

    if (result == false) {
      // can't call wideEnd...
      result = false;
    }
    else {
      result = super.waitCommandResponse();
    }
    return result;
  }

}
