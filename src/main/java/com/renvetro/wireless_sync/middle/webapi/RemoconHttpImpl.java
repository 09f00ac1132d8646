/*
 * Sends camera-control commands by POST and reports the parsed reply to a Callback. request wraps
 * a single command string into a command set through CommandBuilder, while request_direct sends a
 * set that is already built. Both return false without sending when the set is null. Replies come
 * back through onResponseCompleted, which parses the string with CommandParser and passes on the
 * success flag of a camera-control reply. Other outcomes go to onErrorResponsed as ERROR_REQUEST,
 * ERROR_RESPONSE or ERROR_CMD_FAILED.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.net.HttpURLConnection;

/**
 * ネットワーク通信ライブラリを使用してカメラのリモコン操作を行う<br/>
 * リクエストの実行はコンストラクタで渡した[RemoconHttpImpl.Callback]を用いて行う
 */
public class RemoconHttpImpl extends HttpBaseFunction {

    /** ログ設定用 */
    private static final boolean D = false;

    /** デバッグログ用TAG */
    private static final String TAG = "EVERIO RemoconHttpImpl";


    /** コンストラクタで渡された[RemoconHttpImpl.Callback]を保持する */
    final private RemoconHttpImpl.Callback callback;



    /**
     * リモコン操作を行うためのリスナーインターフェース
     * <p>
     * リクエストの実行は{@link #request(String)}を使用して行う<br/>
     * リクエストの結果は{@link #onResponsed(boolean)}、または {{@link #onErrorResponsed(int, int)}
     * を使用して通知される<br/>
     */
    public interface Callback extends HttpBaseFunction.Callback {
        /** 内部リクエスト失敗エラー */
        public static final int ERROR_CMD_FAILED = 10;


        /**
         * リクエストに対するレスポンスを受け取ったことを通知する
         * @param isSuccess 受信結果が成功か否か
         */
        abstract public void onResponsed(boolean isSuccess);
    }

    /**
     * インスタンス生成
     * @param client HTTPクライアントライブラリ
     * @param cb         コールバック
     */
    public RemoconHttpImpl(HttpClientString client, Callback cb) {
        super(client);
        callback = cb;
    }

    /**
     * リモコン操作
     * @param cmd        リモコン操作コマンド
     *
     * @return true:成功 false:失敗
     */
    public boolean request(String cmd) {

        boolean ret = false;

        // A null set from the builder means nothing is sent and false is returned.
        String[] cmdset = CommandBuilder.toStringSetCamCtrl(cmd);

        if(cmdset != null) {
            ret = requestPost(cmdset, 0);
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * リモコン操作(コマンドを直接渡す)
     * @param cmdset 送信コマンドセット
     *
     * @return true:成功 false:失敗
     */
    public boolean request_direct(String[] cmdset) {

        boolean ret = false;

        // CommandBuilder is bypassed, so the caller is responsible for the shape of the command
        // set.
        if(cmdset != null) {
            ret = requestPost(cmdset, 0);
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public void onRequestError() {
        super.onRequestError();

        if (callback != null) {
            // A transport failure has no HTTP status, so 0 is passed.
            callback.onErrorResponsed(Callback.ERROR_REQUEST, 0);
        }
    }

    @Override
    public void onResponseError(int httpstatus) {
        super.onResponseError(httpstatus);

        if (callback != null) {
            callback.onErrorResponsed(Callback.ERROR_RESPONSE, httpstatus);
        }
    }

    @Override
    public void onResponseCompleted(Object recv) {
        super.onResponseCompleted(recv);

        CommandParser parser = null;

        if(callback != null) {
            if (recv instanceof String) {
                try {
                    parser = new CommandParser((String) recv);
                } catch (IllegalArgumentException e) {
                    // ここで例外が発生した場合はnullのまま
                }
            }

            if (parser != null) {
                // A parsed camera-control reply goes to onResponsed even when it reports failure,
                // with isSuccess false. Only a reply for some other command becomes
                // ERROR_CMD_FAILED.
                if (parser.isSetCamCtrl()) {
                    callback.onResponsed(parser.isSuccess());
                } else {
                    callback.onErrorResponsed(Callback.ERROR_CMD_FAILED, HttpURLConnection.HTTP_OK);
                }
            } else {
                // Non-string or unparsable bodies are response errors with HTTP 200.
                callback.onErrorResponsed(Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
            }
        }
    }

}
