/*
 * Moves the mechanical PTZ to the pan and tilt currently held in the model, using the model's
 * flick speeds. It then blocks in MechaCommandBase.waitCommandResponse until the result listener
 * marks completion. The model is only read here, so the target must be stored in it before execute
 * is called.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * メカPTZのフリック動作時の制御を行う
 */
public class MechaFlickPanTiltCommand extends MechaCommandBase implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = MechaFlickPanTiltCommand.class.getSimpleName();

    /**
     * メカMechaFlickPanTiltCommandコマンドオブジェクトの初期化処理を行う
     *
     * @param model PTZコントロールで使用するモデル
     * @param controller カメラ制御のインターフェース
     * @param lock コマンド処理の排他制御用のインターフェース
     * @param listener コマンド処理の結果通知用のインターフェース
     */
    public MechaFlickPanTiltCommand(PTZModel model,
                                    PTZController controller,
                                    Object lock,
                                    PTZController.OnPTZControllerListener listener) {
        super(model, controller, lock, listener);
    }

    /**
     * メカ型PTZのフリック動作時の制御を行う
     *
     * @return 処理結果 true: 成功 false: 失敗
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute()
     */
    @Override
    public boolean execute() {
    	int pan = mModel.getPan();
    	int tilt = mModel.getTilt();
        int panSpeed = mModel.getFlickPanSpeed();
        int tiltSpeed = mModel.getFlickTiltSpeed();

        // A false return from the controller is passed back at once, without waiting on the lock.
        boolean ret = mController.setPanTiltPosition(pan, tilt, panSpeed,  tiltSpeed, mCommandListener);
        if (!ret) {
            return false;
        }
        // The result comes from the flag the listener set; an interrupted wait yields false.
        ret = super.waitCommandResponse();

        return ret;
    }
}
