/*
 * Moves the mechanical PTZ zoom to the model's preset zoom, clamped into the model's zoom range,
 * at a fixed speed of 3. It waits for the result through MechaCommandBase.waitCommandResponse.
 * Only on success does it store the clamped value as the current zoom; otherwise the model is left
 * as it was.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * メカPTZのプリセットズーム位置コントロールを行う
 * 
 */
public class MechaPresetZoomPositionCommand extends MechaCommandBase implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = MechaPresetZoomPositionCommand.class.getSimpleName();

    /**
     * メカMechaPresetZoomPositionCommandコマンドオブジェクトの初期化処理を行う
     * 
     * @param model PTZコントロールで使用するモデル
     * 
     * @param controller カメラ制御のインターフェース
     * 
     * @param lock コマンド処理の排他制御用のインターフェース
     * 
     * @param listener コマンド処理の結果通知用のインターフェース
     */
    public MechaPresetZoomPositionCommand(PTZModel model,
                                          PTZController controller,
                                          Object lock,
                                          PTZController.OnPTZControllerListener listener) {

        super(model, controller, lock, listener);

    }

    /**
     * メカPTZのプリセットズーム位置コントロールを行う
     * 
     * @return 処理結果 true: 成功 false: 失敗
     * 
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute() 
     */
    @Override
    public boolean execute() {

        boolean ret = false;

        // The clamp takes the min with the maximum, then the max with the minimum. A preset of 5
        // in a range of 10 to 100 gives min(5, 100) = 5, then max(5, 10) = 10; a preset of 150
        // gives 100.
        int nextZoom = Math.max(Math.min(mModel.getPresetDeciZoom(), mModel.getDeciZoomMax()), mModel.getDeciZoomMin());
        int nextZoomSpeed = 3; // 速度デフォルト

        ret = mController.setDeciZoomPosition(nextZoom, nextZoomSpeed, mCommandListener);
        // A refused request returns false at once, without waiting on the lock.
        if (!ret) {
            return ret;
        }

        ret = super.waitCommandResponse();
        if (ret) {
            // The clamped value is stored, not the raw preset, so the model matches what was sent.
            mModel.setDeciZoom(nextZoom);
        }

        return ret;
    }
}
