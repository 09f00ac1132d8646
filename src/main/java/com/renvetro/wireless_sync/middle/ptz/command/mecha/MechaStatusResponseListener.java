/*
 * Records status replies in the shared model and wakes the threads waiting on the shared lock.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZStatus;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

public class MechaStatusResponseListener implements PTZStatus.OnPTZStatusListener {

  public MechaStatusResponseListener(Object lock, PTZModel model) {
    mLock = lock;
    mModel = model;
  }

  private Object mLock;
  private PTZModel mModel;

  @Override
  public void onResponse(boolean valid, int pan, int tilt, int deciZoom) {
    // The position is written outside the lock and only for valid replies; an invalid reply still
    // marks completion, with a false result.
    if (valid == true)
      mModel.setPanTiltZoom(pan, tilt, deciZoom);

    synchronized (mLock) {
      mModel.setCommandResult(valid);
      mModel.setCommandCompletion(true);

      mLock.notifyAll();
    }
  }
}
