/*
 * Moves the mechanical PTZ to the model's preset pan and tilt, first clamped into the model's pan
 * and tilt ranges, at fixed speeds. After a successful wait for the result, it stores the clamped
 * values, not the raw preset, as the current pan and tilt. If the request is refused or the wait
 * fails, the model keeps its previous position.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * メカPTZのプリセットパン・チルト位置コントロールを行う
 * 
 */
public class MechaPresetPanTiltPositionCommand extends MechaCommandBase implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = MechaPresetPanTiltPositionCommand.class.getSimpleName();

    /**
     * メカMechaPresetPanTiltPositionCommandコマンドオブジェクトの初期化処理を行う
     * 
     * @param model PTZコントロールで使用するモデル
     * 
     * @param controller カメラ制御のインターフェース
     * 
     * @param lock コマンド処理の排他制御用のインターフェース
     * 
     * @param listener コマンド処理の結果通知用のインターフェース
     */
    public MechaPresetPanTiltPositionCommand(PTZModel model,
                                             PTZController controller,
                                             Object lock,
                                             PTZController.OnPTZControllerListener listener) {

        super(model, controller, lock, listener);

    }

    /**
     * メカPTZのプリセットパン・チルト位置コントロールを行う
     * 
     * @return 処理結果 true: 成功 false: 失敗
     * 
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute() 
     */
    @Override
    public boolean execute() {

        boolean ret = false;

        // Each clamp takes the min with the maximum, then the max with the minimum. A preset of
        // 200 in a range of -170 to 170 gives min(200, 170) = 170, then max(170, -170) = 170; a
        // preset of -300 gives -170. If the minimum exceeded the maximum, the minimum would win.
        int nextX = Math.max(Math.min(mModel.getPresetPan(), mModel.getPanMax()), mModel.getPanMin());
        int nextY = Math.max(Math.min(mModel.getPresetTilt(), mModel.getTiltMax()), mModel.getTiltMin());
        // The same fixed pair, 7 for pan and 6 for tilt, is used by the home position command.
        int nextXSpeed = 7; // 速度デフォルト
        int nextYSpeed = 6; // 速度デフォルト

        ret = mController.setPanTiltPosition(nextX, nextY, nextXSpeed, nextYSpeed, mCommandListener);
        if (!ret) {
            return ret;
        }

        ret = super.waitCommandResponse();
        if (ret) {
            // Storing the clamped values keeps the model within range even when the preset was
            // outside it.
            mModel.setPanTilt(nextX, nextY);
        }

        return ret;
    }
}
