/*
 * Turns an integer command id into a new PTZCommand bound to the digital PTZ controller, the
 * shared model, a shared lock object and one of two result listeners. The constructor builds both
 * listeners once, one with the status adapter and one without, and every command created
 * afterwards reuses them. createCommand builds a fresh command on each call and does not execute
 * it, so the caller runs execute() itself. Ids 0 through 24 are mapped except 19 and 20, and
 * anything else returns null.
 */
package com.renvetro.wireless_sync.middle.ptz.command;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalCommandResultListener;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalFlickPanTiltCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalFreeFramingZoomCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalHomePositionCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalLongPanLeftCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalLongPanRightCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalLongPanTiltStopCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalLongTiltDownCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalLongTiltUpCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalRecallPresetCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalShortPanLeftCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalShortPanRightCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalShortTeleCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalShortTiltDownCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalShortTiltUpCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalShortWideCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalTeleBeginCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalWideBeginCommand;
import com.renvetro.wireless_sync.middle.ptz.command.digital.DigitalZoomEndCommand;
import com.renvetro.wireless_sync.middle.ptz.controller.PTZStatusAdapter;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class DigitalCommandFactory implements PTZCommandFactory {

  /**
   * Model, controller and lock are handed unchanged to every command built here; the factory
   * itself never calls them.
   */
  private PTZModel mModel;
  private DigitalPTZController mController;
  /**
   * One lock object is passed to both listeners and to every command, so they all hold the same
   * reference.
   */
  private Object mLock;
  /**
   * Used only to build the status-reporting listener; commands never receive it directly.
   */
  private PTZStatusAdapter mStatus;

  /**
   * Given only to the zoom-begin and zoom-end commands (ids 0 to 7) and to the long pan-tilt stop
   * command (id 18).
   */
  private DigitalPTZController.OnDigitalPTZControllerListener mCommandWithStatusListener;
  /**
   * Built without the status adapter and given to every other mapped command.
   */
  private DigitalPTZController.OnDigitalPTZControllerListener mCommandWithNoStatusListener;

  /**
   * Arguments are stored as given, with no null checks, and both listeners are created here, so
   * createCommand can rely on them from the first call.
   */
  public DigitalCommandFactory(PTZModel model, DigitalPTZController controller, Object lock, PTZStatusAdapter status) {
    mModel = model;
    mController = controller;
    mLock = lock;
    mStatus = status; 
    // Passing the status adapter is the only difference between this listener and the one on the
    // next line.
    mCommandWithStatusListener = new DigitalCommandResultListener(mLock, mModel, mStatus);
    mCommandWithNoStatusListener = new DigitalCommandResultListener(mLock, mModel);
  }

  @Override
  public PTZCommand createCommand(int commandId) {

    PTZCommand command = null;

    // Ids without a digital command yield null.
    switch(commandId) {
      // Ids 0 and 4 both build the same zoom-end command, whereas the mechanical factory splits
      // them into separate tele-end and wide-end commands.
      case 0:
      case 4:
        command = new DigitalZoomEndCommand(mModel, mController, mLock, mCommandWithStatusListener);
        break;
      // Ids 1 to 3 all produce the same tele-begin command, and the id itself is not passed on, so
      // the command cannot tell them apart.
      case 1:
      case 2:
      case 3:
        command = new DigitalTeleBeginCommand(mModel, mController, mLock, mCommandWithStatusListener);
        break;
      case 5:
      case 6:
      case 7:
        command = new DigitalWideBeginCommand(mModel, mController, mLock, mCommandWithStatusListener);
        break;
      // From here on, every command gets the listener without status except the one for id 18.
      case 8:
        command = new DigitalShortWideCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 9:
        command = new DigitalShortTeleCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 10:
        command = new DigitalShortPanLeftCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 11:
        command = new DigitalShortPanRightCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 12:
        command = new DigitalShortTiltUpCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 13:
        command = new DigitalShortTiltDownCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 14:
        command = new DigitalLongPanLeftCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 15:
        command = new DigitalLongPanRightCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 16:
        command = new DigitalLongTiltUpCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 17:
        command = new DigitalLongTiltDownCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      // Long pan-tilt stop reports through the status listener here, unlike the mechanical
      // factory, which gives id 18 the no-status listener.
      case 18:
        command = new DigitalLongPanTiltStopCommand(mModel, mController, mLock, mCommandWithStatusListener);
        break;
      // Ids 19 and 20 have no case and fall to default, so they return null in digital mode.
      case 21:
        command = new DigitalRecallPresetCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 22:
        command = new DigitalHomePositionCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 23:
        command = new DigitalFlickPanTiltCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      case 24:
        command = new DigitalFreeFramingZoomCommand(mModel, mController, mLock, mCommandWithNoStatusListener);
        break;
      default:
        command = null;
    }
    // A null result is possible for unmapped ids, so callers must check before calling execute().
    return command;
  }
}
