/*
 * Starts a continuous zoom toward the model's maximum zoom on the digital PTZ and blocks until the
 * result of that request arrives. It keeps the current pan and tilt, uses the tele-begin speed and
 * passes true as the fifth setCtrl argument. The wait goes through the base class's response wait,
 * using the lock and listener given to the constructor.
 */
package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * デジタルPTZのテレ方向の長押しコントロールを行う
 */
public class DigitalTeleBeginCommand extends DigitalCommandBase 
    implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = DigitalTeleBeginCommand.class.getSimpleName();

    /**
     * デジタルDigitalTeleBeginCommandコマンドオブジェクトの初期化処理を行う
     * 
     * @param model PTZコントロールで使用するモデル
     * 
     * @param controller カメラ制御のインターフェース
     * 
     * @param lock コマンド処理の排他制御用のインターフェース
     * 
     * @param listener コマンド処理の結果通知用のインターフェース
     */
    public DigitalTeleBeginCommand(PTZModel model,
                                   DigitalPTZController controller,
                                   Object lock,
                                   DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);

    }

    /**
     * デジタルPTZのテレ方向の長押しコントロールを行う
     * 
     * @return 処理結果 true: 成功 false: 失敗
     * 
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute() 
     */
    @Override
    public boolean execute() {

        boolean ret = false;

        int panX = mModel.getPan();
        int tiltY = mModel.getTilt();
        int deciZoom = mModel.getDeciZoomMax();
        int zoomSpeed = mModel.getDigitalTeleBeginSpeed();

        // A false return from the controller is passed back at once, without waiting on the lock.
        ret = mController.setCtrl(panX, tiltY, deciZoom, zoomSpeed, true, mCommandListener);
        if (!ret) {
            return ret;
        }

        // The model's zoom is not written here; only the response result is returned.
        ret = super.waitCommandResponse();

        return ret;
    }
}
