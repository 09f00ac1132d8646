package com.renvetro.wireless_sync.middle.ptz.command.mecha;

import com.renvetro.wireless_sync.middle.camera.ptz.PTZController;
import com.renvetro.wireless_sync.middle.ptz.model.PTZModel;

/** 
 * メカPTZ操作のベースコマンド
 */
public class MechaCommandBase {

    private static final boolean D = false;
    private static final String TAG = MechaCommandBase.class.getSimpleName();

    /**
     * 操作のパラメータ格納用モデルオブジェクト
     */
    protected PTZModel mModel;

    /**
     * カメラ制御のインスタンス
     */
    protected PTZController mController;

    /**
     * コマンド処理排他制御用ロックオブジェクト
     */
    protected Object mLock;

    /**
     * カメラ制御処理の成否結果の通知を行うリスナ
     */
    protected PTZController.OnPTZControllerListener mCommandListener;

    /**
     * コマンドオブジェクトの初期化処理
     * 
     * @param model PTZコントロールで使用するモデル
     * 
     * @param controller カメラ制御のインターフェース
     * 
     * @param lock コマンド処理の排他制御用のインターフェース
     * 
     * @param listener コマンド処理の結果通知用のインターフェース
     */
    public MechaCommandBase(PTZModel model,
                            PTZController controller,
                            Object lock,
                            PTZController.OnPTZControllerListener listener) {

        mModel = model;
        mController = controller;
        mLock = lock;
        mCommandListener = listener;
    }

    /**
     * コマンドオブジェクトの初期化処理
     *
     * @param model PTZコントロールで使用するモデル
     *
     * @param controller カメラ制御のインターフェース
     *
     * @param lock コマンド処理の排他制御用のインターフェース
     */
    public MechaCommandBase(PTZModel model,
                            PTZController controller,
                            Object lock) {
        // With this form, command results are not delivered through a listener.
        this(model, controller, lock, null);
    }

    /**
     * コマンドオブジェクトの初期化処理
     *
     * @param model PTZコントロールで使用するモデル
     *
     * @param controller カメラ制御のインターフェース
     */
    public MechaCommandBase(PTZModel model,
                            PTZController controller) {
        // This form leaves the lock null as well. waitCommandResponse synchronizes on mLock, so
        // commands built this way must not wait.
        this(model, controller, null);
    }

    /**
     * コマンドの実行結果を待ち合わせる
     * 
     * @return カメラ制御結果 true: 成功 false: 失敗
     */
    public boolean waitCommandResponse() {
        boolean ret = false;

        // The loop re-checks the completion flag, so a spurious wakeup or an unrelated notifyAll
        // does not end the wait early.
        synchronized(mLock) {
            while(!mModel.isCommandCompleted()) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    // An interrupted wait is treated as failure, and the interrupt status is kept.
                    mModel.setCommandResult(false);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            ret = mModel.getCommandResult();
            // The flag is reset so that the next command blocks until its own response arrives.
            mModel.setCommandCompletion(false);
        }
        return ret;
    }
}
