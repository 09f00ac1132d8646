/*
 * Begins a tele zoom by choosing one of three controller calls from the model's long tele command
 * value, then waits for the inherited response; the model's zoom is not changed here.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaTeleBeginCommand extends MechaCommandBase implements PTZCommand {
  public MechaTeleBeginCommand(PTZModel model,
      PTZController controller,
      Object lock,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, lock, listener);
  }

  private static final String TAG = "MechaTeleBeginCommand";

  private static final boolean D = false;

  @Override
  public boolean execute() {
    boolean result = false;

    int command = mModel.getLongTeleCommand();
    // Values other than 1, 2 or 3 call nothing, so result stays false and the method returns false
    // without waiting.
    if (command == 1) {
      result = mController.teleBegin1(mCommandListener);
    }
    else if (command == 2) {
      result = mController.teleBegin2(mCommandListener);
    }
    else if (command == 3) {
      result = mController.teleBegin3(mCommandListener);
    }

    if (result == false) {
      // can't call teleBegin...
      result = false;
    }
    else {
      result = super.waitCommandResponse();
    }
    return result;
  }
}
