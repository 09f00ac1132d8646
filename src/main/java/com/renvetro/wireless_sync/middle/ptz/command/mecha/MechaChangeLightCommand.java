/*
 * Sends a light mode change to the mechanical PTZ, mapping the model's light status to "AUTO",
 * "ON" or "OFF". It is built without a lock or listener and passes null as the callback. It
 * returns true without waiting and whatever cangelight does.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.CamState;
import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.command.PTZCommand;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * メカPTZのライト切替コントロールを行う
 */
public class MechaChangeLightCommand extends MechaCommandBase implements PTZCommand {

    private static final boolean D = false;
    private static final String TAG = MechaChangeLightCommand.class.getSimpleName();

    /**
     * メカMechaChangeLightCommandコマンドオブジェクトの初期化処理を行う
     *
     * @param model PTZコントロールで使用するモデル
     * @param controller カメラ制御のインターフェース
     */
    public MechaChangeLightCommand(PTZModel model,
                                   PTZController controller) {
        super(model, controller);
    }

    /**
     * メカ型PTZのライト切替コントロールを行う
     *
     * @return 処理結果 true: 成功 false: 失敗
     * @see com.renvetro.wireless_sync.middle.ptz.command.PTZCommand#execute()
     */
    @Override
    public boolean execute() {
        String light_stutas;
        // Any status of 2 or more becomes "AUTO" before the LIGHT_ON comparison runs; every other
        // value that is not LIGHT_ON becomes "OFF".
        if(mModel.getChangeLightStatus() >= 2){
        	light_stutas = "AUTO";
        }else if(mModel.getChangeLightStatus() == CamState.LIGHT_ON){
        	light_stutas = "ON";
        }else{
        	light_stutas = "OFF";
        }
        mController.cangelight(light_stutas, null);
        return true;
    }
}
