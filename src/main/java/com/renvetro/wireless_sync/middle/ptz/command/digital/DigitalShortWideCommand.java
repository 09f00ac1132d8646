package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * デジタルPTZのワイド方向の短押しコントロールを行う
 */
public class DigitalShortWideCommand extends DigitalCommandBase implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = DigitalShortWideCommand.class.getSimpleName();

    /**
     * デジタルDigitalShortWideCommandコマンドオブジェクトの初期化処理を行う
     * 
     * @param model PTZコントロールで使用するモデル
     * 
     * @param controller カメラ制御のインターフェース
     * 
     * @param lock コマンド処理の排他制御用のインターフェース
     * 
     * @param listener コマンド処理の結果通知用のインターフェース
     */
    public DigitalShortWideCommand(PTZModel model,
                                   DigitalPTZController controller,
                                   Object lock,
                                   DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);

    }

    /**
     * デジタルPTZのワイド方向の短押しコントロールを行う
     * 
     * @return 処理結果 true: 成功 false: 失敗
     * 
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute() 
     */
    @Override
    public boolean execute() {

        // The model is written only after the camera confirms success, so a rejected or failed
        // request leaves the stored position unchanged.
        boolean ret = false;

        // 設定値を確定させる
        int deciZoom = Math.max(mModel.getDeciZoom() - mModel.getDigitalShortZoomStep(),
                                mModel.getDeciZoomMin());
        // deciZoom above is one step wider but never below the minimum: zoom 25 with step 10 gives
        // 15, and zoom 12 with minimum 10 gives 10. Pan and tilt are recomputed for that new zoom.
        int nextX = mModel.getDigitalPanByDeciZoom(mModel.getPan(), deciZoom);
        int nextY = mModel.getDigitalTiltByDeciZoom(mModel.getTilt(), deciZoom);

        // The request carries the recomputed pan and tilt with the new zoom, and passes false where
        // the long-press Begin commands pass true.
        ret = mController.setCtrl(nextX, nextY, deciZoom,
                                  mModel.getDigitalShortZoomSpeed(), false, mCommandListener);

        if (ret) {
            ret = super.waitCommandResponse();
            if (ret) {
                mModel.setPanTiltZoom(nextX, nextY, deciZoom);
            }
        }

        return ret;
    }
}
