/*
 * Hands out mechanical PTZ status, controller and preset objects, each paired with a release
 * method.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public interface PTZCamera extends BasePTZCamera {

    public PTZStatus getPTZStatus();

    public void releasePTZStatus();

    public PTZController getPTZController();

    public void releasePTZController();

    public PTZPreset getPTZPreset();

    public void releasePTZPreset();
}
