/*
 * Moves the mechanical PTZ to the pan and tilt already held in the model at the model's motion
 * speeds, then waits for the result through MechaCommandBase.waitCommandResponse. The target must
 * be in the model before execute runs, and the model is not written afterwards.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * メカPTZのモーションコントロールを行う
 * 
 */
public class MechaMotionPanTiltCommand extends MechaCommandBase implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = MechaMotionPanTiltCommand.class.getSimpleName();

    /**
     * Takes the shared lock and the result listener that the wait and the controller use to report
     * completion.
     */
    public MechaMotionPanTiltCommand(PTZModel model,
                                     PTZController controller,
                                     Object lock,
                                     PTZController.OnPTZControllerListener listener) {
        super(model, controller, lock, listener);
    }

    /**
     * メカ型PTZのモーションコントロールを行う
     * 
     * @return 処理結果 true: 成功 false: 失敗
     * 
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute() 
     */
    @Override
    public boolean execute() {

        int pan = mModel.getPan();
        int tilt = mModel.getTilt();
        int panSpeed = mModel.getMotionPanSpeed();
        int tiltSpeed = mModel.getMotionTiltSpeed();

        boolean ret = mController.setPanTiltPosition(pan, tilt, panSpeed,  tiltSpeed, mCommandListener);
        // A refused request returns false at once, without waiting on the lock.
        if (!ret) {
            return false;
        }
        ret = super.waitCommandResponse();

        return ret;
    }
}
