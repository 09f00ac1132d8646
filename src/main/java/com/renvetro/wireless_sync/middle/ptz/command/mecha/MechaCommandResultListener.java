/*
 * Receives the mechanical PTZ controller's command result, stores it in the shared model and wakes
 * threads waiting on the lock. MechaCommandBase.waitCommandResponse loops on the completion flag
 * under that lock and then clears it. The constructor chooses the behaviour: with only a lock and
 * model, the result is reported as given. The constructor that also takes a status adapter builds
 * a MechaStatusResponseListener and delays each success by REQUEST_DELAY_MS before reporting it.
 * Failures are reported at once in both modes.
 */
package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.controller.PTZStatusAdapter;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * メカ型PTZ操作のコマンドリスナ
 * 
 * 受け取った結果をモデルオブジェクトに格納後ロックを開放する
 * 
 */
public class MechaCommandResultListener 
    implements PTZController.OnPTZControllerListener {

    /** 
     * ログ出力
     */
    private static final boolean D = false;

    /** 
     * ログ出力
     */
    private static final String TAG = MechaCommandResultListener.class.getSimpleName();

    /**
     * リトライ回数
     */
    private static final int RETRY_COUNT_MAX = 10;

    /**
     * リトライ周期
     */
    private static final int RETRY_PERIOD_MS = 100;

    /**
     * リクエストを連続して投げる際の間隔
     */
    private static final int REQUEST_DELAY_MS = 600;

    /**
     * コマンド実行結果格納用のモデル
     */
    private PTZModel mModel;

    /**
     * コマンド処理排他制御用ロックオブジェクト
     */
    private Object mLock;

    private PTZStatusAdapter mStatus;

    /**
     * Non-null only when the three-argument constructor is used, and its presence selects the
     * delayed path in onResponse.
     */
    private MechaStatusResponseListener mStatusResponseListener;

    /**
     * コマンド実行結果通知リスナの構築
     * 
     * @param lock 排他制御用ロックオブジェクト
     * 
     * @param model コマンドの実行結果の格納先モデル
     */
    public MechaCommandResultListener(Object lock,
                                      PTZModel model) {
        mLock = lock;
        mModel = model;

        mStatus = null;
        mStatusResponseListener = null;
    }

    /**
     * Keeps the status adapter and builds a status listener that shares this object's lock and
     * model.
     */
    public MechaCommandResultListener(Object lock,
                                      PTZModel model,
                                      PTZStatusAdapter status) {
        mLock = lock;
        mModel = model;

        mStatus = status;
        mStatusResponseListener = new MechaStatusResponseListener(mLock, mModel);
    }
    /**
     * コマンド実行結果格納
     * 
     * コマンド処理結果をモデルオブジェクトに格納し、ロックオブジェクトを解放する
     * 
     * @param isSuccess コマンド処理結果 true: 成功 false: 失敗
     */
    @Override
    public void onResponse(boolean isSuccess) {

        // Every branch sets the result and completion under the lock before notifyAll, so a woken
        // waiter reads both values together.
        if (mStatusResponseListener == null) {
            synchronized(mLock) {
                mModel.setCommandResult(isSuccess);
                mModel.setCommandCompletion(true);
                mLock.notifyAll();
            }
        } else if (isSuccess) {
            try {
                // After a success, the waiting command thread is not released until 600 ms have
                // passed.
                Thread.sleep(REQUEST_DELAY_MS);
            } catch (InterruptedException e) {
                // An interrupted delay still reports success, only sooner.
                synchronized(mLock) {
                    mModel.setCommandResult(true);
                    mModel.setCommandCompletion(true);
                    mLock.notifyAll();
                }
                return;
            }

            // After a full delay, this mode reports true to the waiter.
            synchronized(mLock) {
                mModel.setCommandResult(true);
                mModel.setCommandCompletion(true);
                mLock.notifyAll();
            }
        } else {
            synchronized(mLock) {
                mModel.setCommandResult(false);
                mModel.setCommandCompletion(true);
                mLock.notifyAll();
            }
        }
    }
}
