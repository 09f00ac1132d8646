/*
 * Drives the mechanical PTZ to the model's home pan and tilt at fixed speeds and waits for the
 * result through MechaCommandBase.waitCommandResponse. Only on success does it store the home
 * position as the model's current pan and tilt. If the request is refused or the wait fails or is
 * interrupted, the model keeps its previous position.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * メカPTZのホーム位置コントロールを行う
 */
public class MechaHomePositionCommand extends MechaCommandBase implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = MechaHomePositionCommand.class.getSimpleName();

    /**
     * メカMechaHomePositionCommandコマンドオブジェクトの初期化処理を行う
     * 
     * @param model PTZコントロールで使用するモデル
     * 
     * @param controller カメラ制御のインターフェース
     * 
     * @param lock コマンド処理の排他制御用のインターフェース
     * 
     * @param listener コマンド処理の結果通知用のインターフェース
     */
    public MechaHomePositionCommand(PTZModel model,
                                    PTZController controller,
                                    Object lock,
                                    PTZController.OnPTZControllerListener listener) {
        super(model, controller, lock, listener);
    }

    /**
     * メカ型PTZのホーム位置コントロールを行う
     * 
     * @return 処理結果 true: 成功 false: 失敗
     * 
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute() 
     */
    @Override
    public boolean execute() {

        boolean ret = false;

        int nextX = mModel.getHomeX();
        int nextY = mModel.getHomeY();
        // The same fixed pair, 7 for pan and 6 for tilt, is also used by the preset pan and tilt
        // command.
        int nextXSpeed = 7; // 速度デフォルト
        int nextYSpeed = 6; // 速度デフォルト

        ret = mController.setPanTiltPosition(nextX, nextY, nextXSpeed, nextYSpeed, mCommandListener);
        if (!ret) {
            return ret;
        }

        ret = super.waitCommandResponse();
        if (ret) {
            // The write happens only after a successful response, so a reported failure leaves the
            // model unchanged.
            mModel.setPanTilt(nextX, nextY);
        }

        return ret;
    }
}
