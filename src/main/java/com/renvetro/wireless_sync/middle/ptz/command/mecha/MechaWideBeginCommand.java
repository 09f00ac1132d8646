/*
 * Begins a wide zoom by choosing one of three controller calls from the model's long wide command
 * value, then waits for the inherited response; the model's zoom is not changed here.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaWideBeginCommand extends MechaCommandBase
    implements PTZCommand {

  public MechaWideBeginCommand(PTZModel model,
      PTZController controller,
      Object lock,
      PTZController.OnPTZControllerListener listener) {
    super(model, controller, lock, listener);
  }

  private static final String TAG = "MechaWideBeginCommand";

  private static final boolean D = false;

  @Override
  public boolean execute() {
    boolean result = false;

    int command = mModel.getLongWideCommand();
    // Values other than 5, 6 or 7 call nothing, so result stays false and the method returns false
    // without waiting.
    if (command == 5) {
      result = mController.wideBegin1(mCommandListener);
    }
    else if (command == 6) {
      result = mController.wideBegin2(mCommandListener);
    }
    else if (command == 7) {
      result = mController.wideBegin3(mCommandListener);
    }

    if (result == false) {
      // can't call wideBegin...
      result = false;
    }
    else {
      result = super.waitCommandResponse();
    }
    return result;
  }
}
