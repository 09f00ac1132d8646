/*
 * Sends the model's stop value on both the pan and tilt axes of the mechanical PTZ and waits for
 * the result through MechaCommandBase.waitCommandResponse. Before sending, it clears the model's
 * completion and result flags itself, then returns the result the listener reports.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * メカPTZのLongPanTiltStopコマンドコントロールを行う
 */
public class MechaLongPanTiltStopCommand extends MechaCommandBase implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = MechaLongPanTiltStopCommand.class.getSimpleName();

    /**
     * メカMechaLongPanTiltStopCommandコマンドオブジェクトの初期化処理を行う
     * 
     * @param model PTZコントロールで使用するモデル
     * 
     * @param controller カメラ制御のインターフェース
     * 
     * @param lock コマンド処理の排他制御用のインターフェース
     * 
     * @param listener コマンド処理の結果通知用のインターフェース
     */
    public MechaLongPanTiltStopCommand(PTZModel model,
                                       PTZController controller,
                                       Object lock,
                                       PTZController.OnPTZControllerListener listener) {

        super(model, controller, lock, listener);

    }

    /**
     * メカPTZのLongPanTiltStopコマンドコントロールを行う
     * 
     * @return 処理結果 true: 成功 false: 失敗
     * 
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute() 
     */
    @Override
    public boolean execute() {
        boolean ret = false;

        int pan = mModel.getLongPanTiltStopCommand();
        int tilt = mModel.getLongPanTiltStopCommand();
        // Clearing the flags first stops a completion left over from an earlier command from
        // ending the wait at once, and makes failure the default result.
        mModel.setCommandCompletion(false);
        mModel.setCommandResult(false);

        ret = mController.setPanTiltAction(pan, tilt, mCommandListener);
        // A refused request returns false at once, without waiting on the lock.
        if (!ret) {
            return ret;
        }

        ret = super.waitCommandResponse();
        if (ret) {
            mModel.setPan(pan);
        }

        return ret;
    }

    /**
     * Builds the command through the two-argument base constructor, which leaves both the lock and
     * the result listener null.
     */
    public MechaLongPanTiltStopCommand(PTZModel model, PTZController controller) {
        super(model, controller);
    }
}
