package com.renvetro.wireless_sync.middle.ptz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvetro.wireless_sync.CamState;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommandFactory;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Takes UI event codes as message "what" values on the UI thread and runs the matching PTZ
 * command on a worker thread, one at a time in arrival order. Commands block until the camera
 * answers, so they must not run on the UI thread.
 *
 * Events that arrive before PTZManager.setCamera, or with an unknown code, are ignored.
 */
public class UIEventHandler extends Handler {

    // Light button codes (MonitorActivity). These are UI codes, not command ids.
    private static final int EVENT_LIGHT_ON = 15;
    private static final int EVENT_LIGHT_AUTO = 16;
    private static final int EVENT_LIGHT_OFF = 17;

    // MechaChangeLightCommand; the digital factory has no light command
    private static final int COMMAND_CHANGE_LIGHT = 28;

    // Light status for auto; CamState defines only LIGHT_ON and LIGHT_OFF
    private static final int LIGHT_AUTO = 2;

    // The idle worker ends after this, so no shutdown is needed
    private static final long WORKER_KEEP_ALIVE_S = 10;

    private final PTZModel mModel;

    // At most one worker thread, so commands never overlap
    private final ThreadPoolExecutor mWorker = new ThreadPoolExecutor(
            0, 1, WORKER_KEEP_ALIVE_S, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private volatile PTZCommandFactory mFactory;

    UIEventHandler(Looper looper, PTZModel model) {
        super(looper);
        mModel = model;
    }

    /**
     * Sets the factory of the current camera; null makes the handler ignore events.
     */
    void setCommandFactory(PTZCommandFactory factory) {
        mFactory = factory;
    }

    @Override
    public void handleMessage(Message msg) {
        final PTZCommandFactory factory = mFactory;
        if (factory == null) {
            return;
        }

        final int lightStatus;
        switch (msg.what) {
        case EVENT_LIGHT_ON:
            lightStatus = CamState.LIGHT_ON;
            break;
        case EVENT_LIGHT_AUTO:
            lightStatus = LIGHT_AUTO;
            break;
        case EVENT_LIGHT_OFF:
            lightStatus = CamState.LIGHT_OFF;
            break;
        default:
            return;
        }

        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                // Set just before the command runs, so queued events do not overwrite each other.
                mModel.setChangeLightStatus(lightStatus);
                PTZCommand command = factory.createCommand(COMMAND_CHANGE_LIGHT);
                if (command != null) {
                    command.execute();
                }
            }
        });
    }
}
