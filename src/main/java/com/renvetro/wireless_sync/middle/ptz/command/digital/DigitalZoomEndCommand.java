/*
 * Ends a zoom press on the digital PTZ and waits for the outcome. It calls setCtrl with zero pan,
 * tilt, zoom and speed and false as the fifth argument. Unlike the other digital commands shown,
 * it clears the model's completion and result flags itself. It then waits inline on the lock until
 * a listener such as DigitalStatusResponseListener marks the command complete.
 */
package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * デジタルPTZのズームの押下終了コントロールを行う
 * 
 */
public class DigitalZoomEndCommand extends DigitalCommandBase 
    implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = DigitalZoomEndCommand.class.getSimpleName();

    /**
     * デジタルDigitalZoomEndCommandコマンドオブジェクトの初期化処理を行う
     * 
     * @param model PTZコントロールで使用するモデル
     * 
     * @param controller カメラ制御のインターフェース
     * 
     * @param lock コマンド処理の排他制御用のインターフェース
     * 
     * @param listener コマンド処理の結果通知用のインターフェース
     */
    public DigitalZoomEndCommand(PTZModel model,
                                 DigitalPTZController controller,
                                 Object lock,
                                 DigitalPTZController.OnDigitalPTZControllerListener listener) {

        super(model, controller, lock, listener);

    }

    /**
     * デジタルPTZのズームの押下終了コントロールを行う
     * 
     * @return 処理結果 true: 成功 false: 失敗
     * 
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute() 
     */
    @Override
    public boolean execute() {

        boolean ret = false;
        int panX = 0;
        int tiltY = 0;
        int deciZoom = 0;
        int zoomSpeed = 0;

        // Clearing both flags first stops a completion left over from an earlier command from
        // ending the wait at once, and makes failure the starting result.
        mModel.setCommandCompletion(false);
        mModel.setCommandResult(false);

        ret = mController.setCtrl(panX, tiltY, deciZoom, zoomSpeed, false, mCommandListener);
        if (!ret) {
            return ret;
        }

        synchronized(mLock) {
            while(!mModel.isCommandCompleted()) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait. The stored result is then returned, and it stays
                    // false unless a response has already set it.
                    break;
                }
            }
            ret = mModel.getCommandResult();
            // Resets the flag so that the next command begins from an incomplete state.
            mModel.setCommandCompletion(false);
        }

        return ret;
    }
}
