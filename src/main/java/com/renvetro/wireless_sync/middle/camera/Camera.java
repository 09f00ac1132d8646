/*
 * Presents one network camera through both the mechanical and the digital PTZ interfaces. The
 * constructor builds one controller, preset and status object of each kind once. The HTTP client
 * goes to the mechanical controller and status, and the hello data goes to the mechanical
 * controller. Each getter then returns the same instance for the camera's lifetime. Only
 * mechanical PTZ is reported as available, and the release methods do nothing.
 */
package com.renvetro.wireless_sync.middle.camera;

import com.renvetro.wireless_sync.CamState;
import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZCamera;
import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZControllerImpl;
import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZPreset;
import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZPresetImpl;
import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZStatus;
import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZStatusImpl;
import com.renvetro.wireless_sync.middle.camera.ptz.PTZCamera;
import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.camera.ptz.PTZControllerImpl;
import com.renvetro.wireless_sync.middle.camera.ptz.PTZPreset;
import com.renvetro.wireless_sync.middle.camera.ptz.PTZPresetImpl;
import com.renvetro.wireless_sync.middle.camera.ptz.PTZStatus;
import com.renvetro.wireless_sync.middle.camera.ptz.PTZStatusImpl;
import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

public class Camera implements PTZCamera,DigitalPTZCamera {
    private final static String TAG="Camera";
    private final static boolean D=false;
    private final DataBundle helloInfo;

    private PTZController mPTZController;
    private PTZPreset mPTZPreset;
    private PTZStatus mPTZStatus;
    private DigitalPTZController mDigitalPTZController;
    private DigitalPTZPreset mDigitalPTZPreset;
    private DigitalPTZStatus mDigitalPTZStatus;

    public Camera(HttpClientString client, final DataBundle hello) {
        // hello is copied into a new DataBundle, and that copy, not the caller's object, is what
        // the controller receives.
        helloInfo = new DataBundle(hello);

        mPTZController = new PTZControllerImpl(client, helloInfo);
        mPTZPreset = new PTZPresetImpl();
        CamState.getStateInstance();
        mPTZStatus = new PTZStatusImpl(client);

        mDigitalPTZController = new DigitalPTZControllerImpl();
        mDigitalPTZPreset = new DigitalPTZPresetImpl();
        mDigitalPTZStatus = new DigitalPTZStatusImpl();
    }

    @Override
    public boolean hasMechaPTZ() {
        return true;
    }

    @Override
    public boolean hasDigitalPTZ() {
        // Reports no digital PTZ, even though the digital objects are built and returned by their
        // getters.
        return false;
    }

    @Override
    public int[] getMonitorInfo() {
        // A new array is built on each call, so a caller that changes it does not affect later
        // results.
        return new int[] {0,0,800,112};
    }

    @Override
    public PTZStatus getPTZStatus() {
        return mPTZStatus;
    }

    @Override
    public PTZController getPTZController() {
        return mPTZController;
    }

    @Override
    public PTZPreset getPTZPreset() {
        return mPTZPreset;
    }

    /**
     * Release leaves the object in place, so a later get returns the same instance.
     */
    @Override
    public void releasePTZStatus() {
    }

    @Override
    public void releasePTZController() {
    }

    @Override
    public void releasePTZPreset() {
    }


    // Digital PTZ

    @Override
    public DigitalPTZStatus getDigitalPTZStatus() {
        return mDigitalPTZStatus;
    }

    @Override
    public DigitalPTZController getDigitalPTZController() {
        return mDigitalPTZController;
    }

    @Override
    public DigitalPTZPreset getDigitalPTZPreset() {
        return mDigitalPTZPreset;
    }

    @Override
    public void releaseDigitalPTZStatus() {
    }

    @Override
    public void releaseDigitalPTZController() {

    }

    @Override
    public void releaseDigitalPTZPreset() {

    }
}
