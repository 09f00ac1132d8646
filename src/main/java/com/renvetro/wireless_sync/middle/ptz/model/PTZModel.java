package com.renvetro.wireless_sync.middle.ptz.model;

import com.renvetro.wireless_sync.CamState;

/**
 * State shared by the PTZ commands and their listeners: position, ranges, light status and the
 * completion/result flags of the command in progress.
 *
 * Every accessor of changeable state is synchronized, because listeners write from the HTTP
 * thread while commands read on the command thread. Steps, speeds and action values have no
 * setter, so they are fixed defaults.
 *
 * Mechanical values are degrees and deciZoom (10 = 1.0x). Digital values are pixels of the
 * picture, with Y growing downwards; the pan and tilt ranges then hold the picture size.
 */
public class PTZModel {

    // Mechanical steps and speeds
    private static final int SHORT_PAN_DEGREES = 15;
    private static final int SHORT_TILT_DEGREES = 10;
    private static final int SHORT_ZOOM_STEP = 10;
    // Same pair as the fixed home and preset move speeds
    private static final int SHORT_PAN_SPEED = 7;
    private static final int SHORT_TILT_SPEED = 6;
    private static final int FLICK_PAN_SPEED = 7;
    private static final int FLICK_TILT_SPEED = 6;
    // Slower, to follow a drag
    private static final int MOTION_PAN_SPEED = 4;
    private static final int MOTION_TILT_SPEED = 3;
    // Same as the fixed preset zoom speed
    private static final int CAMERA_ZOOM_SPEED_PARAM = 3;

    // Mechanical home and preset position
    private static final int HOME_X = 0;
    private static final int HOME_Y = 0;
    private static final int PRESET_PAN = 0;
    private static final int PRESET_TILT = 0;
    private static final int PRESET_DECI_ZOOM = 10;

    // Values for setPanTiltAction, as the short pan commands use them (-1 left, 1 right)
    private static final int LONG_PAN_LEFT_SPEED_COMMAND = -1;
    private static final int LONG_PAN_RIGHT_SPEED_COMMAND = 1;
    private static final int LONG_TILT_UP_SPEED_COMMAND = 1;
    private static final int LONG_TILT_DOWN_SPEED_COMMAND = -1;
    private static final int LONG_PAN_TILT_STOP_COMMAND = 0;

    // Command ids that MechaTeleBegin (1 to 3) and MechaWideBegin (5 to 7) dispatch on
    private static final int LONG_TELE_COMMAND = 1;
    private static final int LONG_WIDE_COMMAND = 5;

    // Digital steps (one twentieth of a 960 x 540 picture) and speeds (the controller takes 1 to 4)
    private static final int DIGITAL_SHORT_PAN_STEP = 48;
    private static final int DIGITAL_SHORT_TILT_STEP = 27;
    private static final int DIGITAL_SHORT_ZOOM_STEP = 5;
    private static final int DIGITAL_SHORT_ZOOM_SPEED = 4;
    private static final int DIGITAL_TELE_BEGIN_SPEED = 2;
    private static final int DIGITAL_WIDE_BEGIN_SPEED = 2;
    private static final int DIGITAL_MOVE_SPEED = 2;

    // deciZoom of an uncropped digital picture
    private static final int DIGITAL_DECI_ZOOM_1X = 10;

    private boolean mCommandCompleted = false;
    private boolean mCommandResult = false;

    private int mPan = 0;
    private int mTilt = 0;
    private int mDeciZoom = 10;

    // Defaults; the mechanical controller's capacity gives only the pan range
    private int mPanMax = 170;
    private int mPanMin = -170;
    private int mTiltMax = 90;
    private int mTiltMin = -30;
    private int mDeciZoomMax = 100;
    private int mDeciZoomMin = 10;

    // CamState.LIGHT_ON (0), CamState.LIGHT_OFF (1) or 2 for auto
    private int mChangeLightStatus = CamState.LIGHT_OFF;

    // Command handshake

    public synchronized boolean isCommandCompleted() {
        return mCommandCompleted;
    }

    public synchronized void setCommandCompletion(boolean completed) {
        mCommandCompleted = completed;
    }

    public synchronized boolean getCommandResult() {
        return mCommandResult;
    }

    public synchronized void setCommandResult(boolean result) {
        mCommandResult = result;
    }

    // Position

    public synchronized int getPan() {
        return mPan;
    }

    public synchronized void setPan(int pan) {
        mPan = pan;
    }

    public synchronized int getTilt() {
        return mTilt;
    }

    public synchronized void setTilt(int tilt) {
        mTilt = tilt;
    }

    public synchronized int getDeciZoom() {
        return mDeciZoom;
    }

    public synchronized void setDeciZoom(int deciZoom) {
        mDeciZoom = deciZoom;
    }

    public synchronized void setPanTilt(int pan, int tilt) {
        mPan = pan;
        mTilt = tilt;
    }

    public synchronized void setPanTiltZoom(int pan, int tilt, int deciZoom) {
        mPan = pan;
        mTilt = tilt;
        mDeciZoom = deciZoom;
    }

    // Ranges

    public synchronized int getPanMax() {
        return mPanMax;
    }

    public synchronized int getPanMin() {
        return mPanMin;
    }

    public synchronized void setPanRange(int max, int min) {
        mPanMax = max;
        mPanMin = min;
    }

    public synchronized int getTiltMax() {
        return mTiltMax;
    }

    public synchronized int getTiltMin() {
        return mTiltMin;
    }

    public synchronized void setTiltRange(int max, int min) {
        mTiltMax = max;
        mTiltMin = min;
    }

    public synchronized int getDeciZoomMax() {
        return mDeciZoomMax;
    }

    public synchronized int getDeciZoomMin() {
        return mDeciZoomMin;
    }

    public synchronized void setDeciZoomRange(int max, int min) {
        mDeciZoomMax = max;
        mDeciZoomMin = min;
    }

    // Light

    public synchronized int getChangeLightStatus() {
        return mChangeLightStatus;
    }

    public synchronized void setChangeLightStatus(int status) {
        mChangeLightStatus = status;
    }

    // Mechanical fixed values

    public int getShortPanDegrees() {
        return SHORT_PAN_DEGREES;
    }

    public int getShortTiltDegrees() {
        return SHORT_TILT_DEGREES;
    }

    public int getShortPanSpeed() {
        return SHORT_PAN_SPEED;
    }

    public int getShortTiltSpeed() {
        return SHORT_TILT_SPEED;
    }

    public int getShortZoomStep() {
        return SHORT_ZOOM_STEP;
    }

    public int getCameraZoomSpeedParam() {
        return CAMERA_ZOOM_SPEED_PARAM;
    }

    public int getFlickPanSpeed() {
        return FLICK_PAN_SPEED;
    }

    public int getFlickTiltSpeed() {
        return FLICK_TILT_SPEED;
    }

    public int getMotionPanSpeed() {
        return MOTION_PAN_SPEED;
    }

    public int getMotionTiltSpeed() {
        return MOTION_TILT_SPEED;
    }

    public int getHomeX() {
        return HOME_X;
    }

    public int getHomeY() {
        return HOME_Y;
    }

    public int getPresetPan() {
        return PRESET_PAN;
    }

    public int getPresetTilt() {
        return PRESET_TILT;
    }

    public int getPresetDeciZoom() {
        return PRESET_DECI_ZOOM;
    }

    public int getLongPanLeftSpeedCommand() {
        return LONG_PAN_LEFT_SPEED_COMMAND;
    }

    public int getLongPanRightSpeedCommand() {
        return LONG_PAN_RIGHT_SPEED_COMMAND;
    }

    public int getLongTiltUpSpeedCommand() {
        return LONG_TILT_UP_SPEED_COMMAND;
    }

    public int getLongTiltDownSpeedCommand() {
        return LONG_TILT_DOWN_SPEED_COMMAND;
    }

    public int getLongPanTiltStopCommand() {
        return LONG_PAN_TILT_STOP_COMMAND;
    }

    public int getLongTeleCommand() {
        return LONG_TELE_COMMAND;
    }

    public int getLongWideCommand() {
        return LONG_WIDE_COMMAND;
    }

    // Digital

    /**
     * Centre of the picture, taken from the pan range.
     */
    public synchronized int getDigitalHomeX() {
        return (mPanMax + mPanMin) / 2;
    }

    /**
     * Centre of the picture, taken from the tilt range.
     */
    public synchronized int getDigitalHomeY() {
        return (mTiltMax + mTiltMin) / 2;
    }

    /**
     * Clamps a crop centre X so that the crop window at deciZoom stays inside the picture.
     */
    public synchronized int getDigitalPanByDeciZoom(int pan, int deciZoom) {
        return clampCropCentre(pan, mPanMin, mPanMax, deciZoom);
    }

    /**
     * Clamps a crop centre Y so that the crop window at deciZoom stays inside the picture.
     */
    public synchronized int getDigitalTiltByDeciZoom(int tilt, int deciZoom) {
        return clampCropCentre(tilt, mTiltMin, mTiltMax, deciZoom);
    }

    public int getDigitalShortPanStep() {
        return DIGITAL_SHORT_PAN_STEP;
    }

    public int getDigitalShortTiltStep() {
        return DIGITAL_SHORT_TILT_STEP;
    }

    public int getDigitalShortZoomStep() {
        return DIGITAL_SHORT_ZOOM_STEP;
    }

    public int getDigitalShortZoomSpeed() {
        return DIGITAL_SHORT_ZOOM_SPEED;
    }

    public int getDigitalTeleBeginSpeed() {
        return DIGITAL_TELE_BEGIN_SPEED;
    }

    public int getDigitalWideBeginSpeed() {
        return DIGITAL_WIDE_BEGIN_SPEED;
    }

    /**
     * Speed of every digital pan/tilt move (short, long, home, preset, flick, free framing).
     */
    public int getDigitalMoveSpeed() {
        return DIGITAL_MOVE_SPEED;
    }

    private static int clampCropCentre(int centre, int min, int max, int deciZoom) {
        // The window is (max - min) * 10 / deciZoom wide; below 1.0x there is no crop.
        int half = (max - min) * 5 / Math.max(deciZoom, DIGITAL_DECI_ZOOM_1X);
        return Math.max(Math.min(centre, max - half), min + half);
    }
}
