/*
 * Receives a digital PTZ status response and records it in the shared model. It copies a
 * successful pan, tilt and zoom into the model, marks the pending command finished and wakes
 * threads waiting on the lock. A command thread that loops on the model's completion flag under
 * the same lock, like the loop in DigitalZoomEndCommand, then reads the result and clears the
 * flag.
 */
package com.renvetro.wireless_sync.middle.ptz.command.digital;

import com.renvetro.wireless_sync.middle.camera.ptz.DigitalPTZStatus;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * デジタルPTZのカメラ状態通知のリスナ
 */
public class DigitalStatusResponseListener 
    implements DigitalPTZStatus.OnDigitalPTZStatusListener {

    /**
     * コマンド処理排他制御用ロックオブジェクト
     */
    private Object mLock;

    /** 
     * カメラ状態の格納用モデルオブジェクト
     */
    private PTZModel mModel;

    /**
     * カメラ状態通知リスナを作成する
     * 
     * @param lock PTZコマンド処理とイベント通知処理を排他制御するためのロック
     * 
     * @param model PTZ状態を保持するモデルオブジェクト
     */
    public DigitalStatusResponseListener(Object lock,
                                         PTZModel model) {
        mLock = lock;
        mModel = model;
    }

    /**
     * カメラ状態通知に対するリスナ
     * 
     * 対応するモデルオブジェクトを更新し、ロックオブジェクトを解放する
     * 
     * @param isSuccess 成功・失敗
     * @param pan パン位置、失敗の場合の値は不定
     * @param tilt チルト位置、失敗の場合の値は不定
     * @param deciZoom ズーム位置 失敗の場合の値は不定
     */
    @Override
    public void onResponse(boolean isSuccess,
                           int pan,
                           int tilt,
                           int deciZoom) {
        // On failure the reported values are undefined, so the model keeps its last known
        // position.
        if (isSuccess) {
            mModel.setPanTiltZoom(pan, tilt, deciZoom);
        }
        // Result and completion are both set under the lock before notifyAll, so a woken waiter
        // sees both values together.
        synchronized(mLock) {
            mModel.setCommandResult(isSuccess);
            mModel.setCommandCompletion(true);
            mLock.notifyAll();
        }
    }
}
