/*
 * Starts a continuous upward tilt on the mechanical PTZ by sending the model's tilt-up speed, with
 * the stop value on the pan axis. It then waits for the controller's result through
 * MechaCommandBase.waitCommandResponse. The model's position is not updated; only the success flag
 * is returned.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/**
 * メカPTZのLongTiltUpコントロールを行う
 */
public class MechaLongTiltUpCommand extends MechaCommandBase implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = MechaLongTiltUpCommand.class.getSimpleName();

    /**
     * メカMechaLongTiltUpCommandコマンドオブジェクトの初期化処理を行う
     * 
     * @param model PTZコントロールで使用するモデル
     * 
     * @param controller カメラ制御のインターフェース
     * 
     * @param lock コマンド処理の排他制御用のインターフェース
     * 
     * @param listener コマンド処理の結果通知用のインターフェース
     */
    public MechaLongTiltUpCommand(PTZModel model,
                                  PTZController controller,
                                  Object lock,
                                  PTZController.OnPTZControllerListener listener) {

        super(model, controller, lock, listener);

    }

    /**
     * メカPTZのLongTiltUpコントロールを行う
     * 
     * @return 処理結果 true: 成功 false: 失敗
     * 
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute() 
     */
    @Override
    public boolean execute() {
        boolean ret = false;

        // Pan receives the same value the stop command sends on both axes, so only the tilt axis
        // is given a speed.
        int nextPanSpeed = mModel.getLongPanTiltStopCommand();
        int nextTiltSpeed = mModel.getLongTiltUpSpeedCommand();

        ret = mController.setPanTiltAction(nextPanSpeed, nextTiltSpeed, mCommandListener);
        // A refused request returns false at once, without waiting on the lock.
        if (!ret) {
            return ret;
        }

        ret = super.waitCommandResponse();

        return ret;
    }
}
