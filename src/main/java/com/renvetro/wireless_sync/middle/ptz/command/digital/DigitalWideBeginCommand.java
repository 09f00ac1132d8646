/*
 * Starts a continuous zoom toward the model's minimum zoom on the digital PTZ and blocks until the
 * result of that request arrives. It uses the wide-begin speed and passes true as the fifth
 * setCtrl argument. It waits through the base class's response wait and writes nothing back to the
 * model.
 */
package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * デジタルPTZのワイド方向の長押しコントロールを行う
 * 
 */
public class DigitalWideBeginCommand extends DigitalCommandBase 
    implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = DigitalWideBeginCommand.class.getSimpleName();

    /**
     * デジタルDigitalWideBeginCommandコマンドオブジェクトの初期化処理を行う
     * 
     * @param model PTZコントロールで使用するモデル
     * 
     * @param controller カメラ制御のインターフェース
     * 
     * @param lock コマンド処理の排他制御用のインターフェース
     * 
     * @param listener コマンド処理の結果通知用のインターフェース
     */
    public DigitalWideBeginCommand(PTZModel model,
                                   DigitalPTZController controller,
                                   Object lock,
                                   DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);

    }

    /**
     * デジタルPTZのワイド方向の長押しコントロールを行う
     * 
     * @return 処理結果 true: 成功 false: 失敗
     * 
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute() 
     */
    @Override
    public boolean execute() {

        boolean ret = false;

        // Unlike the tele command, pan and tilt are not kept at their current values; they are set
        // to the model's digital home values.
        int homeX = mModel.getDigitalHomeX();
        int homeY = mModel.getDigitalHomeY();
        int wideZoom = mModel.getDeciZoomMin();
        int zoomSpeed = mModel.getDigitalWideBeginSpeed();

        ret = mController.setCtrl(homeX, homeY, wideZoom, zoomSpeed, true, mCommandListener);
        // A refused request returns false at once, without waiting on the lock.
        if (!ret) {
            return ret;
        }

        ret = super.waitCommandResponse();

        return ret;
    }
}
