package com.renvetro.wireless_sync.middle.ptz;

import android.content.Context;

import com.renvetro.wireless_sync.middle.camera.Camera;
import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.DigitalCommandFactory;
import com.renvetro.wireless_sync.middle.ptz.command.MechaCommandFactory;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommandFactory;
import com.renvetro.wireless_sync.middle.ptz.controller.PTZStatusAdapter;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * Owns the PTZ model, the command lock and the UI event handler, and connects them to the
 * camera given by setCamera. There is nothing to release: the handler's worker thread ends by
 * itself when idle.
 */
public class PTZManager {

    private final PTZModel mModel = new PTZModel();

    // Shared by all commands and listeners of every factory made here
    private final Object mLock = new Object();

    private final UIEventHandler mUIEventHandler;

    /**
     * @param context any context; the handler runs on its main looper
     * @param mode not used; the only caller passes 1
     */
    public PTZManager(Context context, int mode) {
        mUIEventHandler = new UIEventHandler(context.getMainLooper(), mModel);
    }

    public UIEventHandler getUIEventHandler() {
        return mUIEventHandler;
    }

    /**
     * Builds the command factory for the camera and hands it to the UI event handler. May be
     * called again with a new camera; the new factory replaces the old one.
     */
    public void setCamera(Camera camera) {
        PTZCommandFactory factory = null;

        if (camera.hasMechaPTZ()) {
            PTZController controller = camera.getPTZController();
            int[] capacity = controller.getCapacity();
            // Only the pan range is filled in; tilt and zoom keep the model defaults. A hello
            // without PanMax/PanMin gives 0 and 0, which is kept out too.
            if (capacity[PTZController.INDEX_PAN_MAX] > capacity[PTZController.INDEX_PAN_MIN]) {
                mModel.setPanRange(capacity[PTZController.INDEX_PAN_MAX],
                                   capacity[PTZController.INDEX_PAN_MIN]);
            }
            factory = new MechaCommandFactory(mModel, controller, mLock,
                                              new PTZStatusAdapter(camera.getPTZStatus()));
        } else if (camera.hasDigitalPTZ()) {
            DigitalPTZController controller = camera.getDigitalPTZController();
            int[] capacity = controller.getCapacity();
            mModel.setPanRange(capacity[DigitalPTZController.INDEX_X_MAX],
                               capacity[DigitalPTZController.INDEX_X_MIN]);
            mModel.setTiltRange(capacity[DigitalPTZController.INDEX_Y_MAX],
                                capacity[DigitalPTZController.INDEX_Y_MIN]);
            mModel.setDeciZoomRange(capacity[DigitalPTZController.INDEX_ZOOM_MAX],
                                    capacity[DigitalPTZController.INDEX_ZOOM_MIN]);
            // Start from the whole picture: centre at the widest zoom.
            mModel.setPanTiltZoom(mModel.getDigitalHomeX(), mModel.getDigitalHomeY(),
                                  mModel.getDeciZoomMin());
            factory = new DigitalCommandFactory(mModel, controller, mLock,
                                                new PTZStatusAdapter(camera.getDigitalPTZStatus()));
        }

        mUIEventHandler.setCommandFactory(factory);
    }
}
