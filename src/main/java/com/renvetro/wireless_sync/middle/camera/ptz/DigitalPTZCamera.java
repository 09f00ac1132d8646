/*
 * Hands out digital PTZ controller, preset and status objects, each with a matching release method
 * for the caller to invoke when done.
 */
package com.renvetro.wireless_sync.middle.camera.ptz;

public interface DigitalPTZCamera extends BasePTZCamera {

    public DigitalPTZController getDigitalPTZController();

    public void releaseDigitalPTZController();

    public DigitalPTZPreset getDigitalPTZPreset();

    public void releaseDigitalPTZPreset();

    public DigitalPTZStatus getDigitalPTZStatus();

    public void releaseDigitalPTZStatus();
}
