/*
 * Maps an integer command id to a new PTZCommand that drives the mechanical PTZ controller. It
 * uses the same id numbering as the digital factory but covers a partly different set of ids and
 * wires the listeners differently. Two result listeners are created once in the constructor, one
 * with the status adapter and one without, and every command built later shares them. Only the
 * tele-end and wide-end commands (ids 0 and 4) get the status listener, and id 28 gets neither a
 * listener nor the lock. Ids 21, 24 and anything outside 0 to 28 return null.
 */
package com.renvetro.wireless_sync.middle.ptz.command;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaChangeLightCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaCommandResultListener;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaFlickPanTiltCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaHomePositionCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaLongPanLeftCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaLongPanRightCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaLongPanTiltStopCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaLongTiltDownCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaLongTiltUpCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaMotionPanTiltCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaPresetPanTiltPositionCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaPresetZoomPositionCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaShortPanLeftCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaShortPanLeftFastCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaShortPanRightCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaShortPanRightFastCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaShortTeleCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaShortTiltDownCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaShortTiltUpCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaShortWideCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaTeleBeginCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaTeleEndCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaWideBeginCommand;
import com.renvetro.wireless_sync.middle.ptz.command.mecha.MechaWideEndCommand;
import com.renvetro.wireless_sync.middle.ptz.controller.PTZStatusAdapter;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaCommandFactory implements PTZCommandFactory {

  /**
   * Passed unchanged to each command; the command for id 28 receives only the model and the
   * controller.
   */
  private PTZModel mModel;
  private PTZController mController;
  /**
   * Shared lock object handed to both listeners and to every command except the one for id 28.
   */
  private Object mLock;
  /**
   * Needed only to build the status-reporting listener.
   */
  private PTZStatusAdapter mStatus;

  /**
   * Used only for ids 0 and 4.
   */
  private PTZController.OnPTZControllerListener mCommandWithStatusListener;
  /**
   * Used for every other mapped id except 28, which gets no listener.
   */
  private PTZController.OnPTZControllerListener mCommandWithNoStatusListener;

  /**
   * Stores its arguments as given, with no null checks, then builds both listeners so they exist
   * before the first createCommand call.
   */
  public MechaCommandFactory(PTZModel model, PTZController controller, Object lock, PTZStatusAdapter status) {
    mModel = model;
    mController = controller;
    mLock = lock;
    mStatus = status;
    mCommandWithStatusListener = new MechaCommandResultListener(mLock, mModel, mStatus);
    mCommandWithNoStatusListener = new MechaCommandResultListener(mLock, mModel);
  }

  @Override
  public PTZCommand createCommand(int commandId) {

    PTZCommand command = null;

    // Ids without a mechanical command yield null.
    switch(commandId) {
      // Unlike the digital factory, ids 0 and 4 map to separate tele-end and wide-end commands.
      case 0:
        command = new MechaTeleEndCommand(mModel, mController, mLock, mCommandWithStatusListener);
        break;
      // Ids 1 to 3 collapse to one command type, and the id is not passed on, so all three behave
      // identically here.
      case 1:
      case 2:
      case 3:
        command = new MechaTeleBeginCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 4:
        command = new MechaWideEndCommand(mModel, mController, mLock, mCommandWithStatusListener);
        break;
      case 5:
      case 6:
      case 7:
        command = new MechaWideBeginCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 8:
        command = new MechaShortWideCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 9:
        command = new MechaShortTeleCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 10:
        command = new MechaShortPanLeftCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 11:
        command = new MechaShortPanRightCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 12:
        command = new MechaShortTiltUpCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 13:
        command = new MechaShortTiltDownCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 14:
        command = new MechaLongPanLeftCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 15:
        command = new MechaLongPanRightCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 16:
        command = new MechaLongTiltUpCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 17:
        command = new MechaLongTiltDownCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      // Id 18 uses the no-status listener, whereas the digital factory wires its stop command to
      // the status listener.
      case 18:
        command = new MechaLongPanTiltStopCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      // Ids 19 and 20 exist only in this factory, and digital mode returns null for them; id 21
      // has no case here, so it returns null.
      case 19:
        command = new MechaPresetZoomPositionCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 20:
        command = new MechaPresetPanTiltPositionCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 22:
        command = new MechaHomePositionCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 23:
        command = new MechaFlickPanTiltCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      // Ids 25 to 28 are also mechanical-only, and id 24, which falls between the mapped ids, has
      // no case and yields null.
      case 25:
        command = new MechaMotionPanTiltCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 26:
        command = new MechaShortPanLeftFastCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 27:
        command = new MechaShortPanRightFastCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 28:
        // Built with only the model and the controller, so this command receives neither the
        // shared lock nor a listener.
        command = new MechaChangeLightCommand(mModel, mController);
        break;
      default:
        command = null;
    }
    // Unmapped ids return null, so callers must check the result before calling execute().
    return command;
  }
}
