/*
 * Fetches a page of media information as a string, parses it and hands the entries to a Callback,
 * resending on session errors. get builds a POST command for a start ID and a count, keeps it in
 * cmd, and resets retryCount. onResponseCompleted parses the reply with CommandParser. When the
 * server reports a session error, it resends the same stored cmd up to RETRY_MAX times before
 * giving up. cmd and retryCount are the state shared between a request and its replies, so each
 * new get replaces both.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.data.DataBundle;
import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.net.HttpURLConnection;

/**
 * ネットワーク通信ライブラリを使用して動画・静音声の情報の取得を行う<br/>
 * リクエストの実行はコンストラクタで渡した[MediaInfoHttpImpl.Callback]を用いて行う
 */
public class MediaInfoHttpImpl extends HttpBaseFunction {

    /** ログ設定用 */
    private static final boolean D = false;

    /** デバッグログ用TAG */
    private static final String TAG = "EVERIO MediaInfoHttpImpl";

    /** コマンドリトライ回数 */
    private static final int RETRY_MAX = 10;


    /** コンストラクタで渡された[MediaInfoHttpImpl.Callback]を保持する */
    final private MediaInfoHttpImpl.Callback callback;
    /** 内部で生成するコマンドを管理 */
    private String[] cmd = null;
    /** リトライ回数 */
    private int retryCount;

    /**
     * 動画・静音声の情報の取得を行うためのリスナーインターフェース
     * <p>
     * リクエストの実行は{@link #get(int, int)}を使用して行う<br/>
     * リクエストの結果は{@link #onResponsed(DataBundle[])}、または {{@link #onErrorResponsed(int, int)}
     * を使用して通知される<br/>
     */
    public interface Callback extends HttpBaseFunction.Callback {
        /** 内部リクエスト失敗エラー */
        public static final int ERROR_CMD_FAILED = 10;


        /**
         * リクエストに対するレスポンスを受け取ったことを通知する
         * @param data 動画・静音声の情報
         */
        abstract public void onResponsed(DataBundle[] data);
    }

    /**
     * インスタンス生成
     * @param client HTTPクライアントライブラリ
     * @param cb         コールバック
     */
    public MediaInfoHttpImpl(HttpClientString client, Callback cb) {
        super(client);
        callback = cb;
        cmd = null;
        retryCount = 0;
    }

    /**
     * 動画・静音声の情報の取得実行
     * @param startID    取得開始ID
     * @param countMax  取得数
     *
     * @return true:成功 false:失敗
     */
    public boolean get(int startID, int countMax) {

        // コマンド生成
        cmd =  CommandBuilder.toStringGetMediaInfo(startID, countMax);

        boolean result = requestPost(cmd, 0);
        // Resetting here gives each get call a fresh budget of RETRY_MAX resends.
        this.retryCount = 0; // リトライ用カウンタを初期化

        return result;
    }

    @Override
    public void onRequestError() {
        super.onRequestError();

        if (callback != null) {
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
                    // A reply the parser rejects leaves parser null, and it is reported as
                    // ERROR_RESPONSE below.
                    parser = new CommandParser((String) recv);
                } catch (IllegalArgumentException e) {
                    // ここで例外が発生した場合はnullのまま
                }
            }

            if (parser != null) {
                // Replies are checked in order: right command, then success, then session error.
                // Any other failure reports ERROR_CMD_FAILED with HTTP 200, since the transport
                // itself worked.
                if (parser.isGetMediaInfo()) {
                    if (parser.isSuccess()) {
                        callback.onResponsed(parser.getMediaInfo());
                    } else {
                        // セッションエラーの場合は最大10回まで再要求
                        if (parser.isErrorSession()) {
                            // With RETRY_MAX at 10, counts 0 through 9 each trigger one resend, so
                            // ten resends are tried. The next session error, at count 10, reports
                            // ERROR_CMD_FAILED.
                            if (this.retryCount < RETRY_MAX) {
                                this.retryCount++; // リトライ回数加算
                                // The cmd stored by get is resent unchanged. If it cannot be sent,
                                // the failure is reported at once; otherwise the next reply comes
                                // back through this method.
                                if (!requestPost(cmd, 0)) { // リトライ要求
                                    // リクエスト時にエラー。エラー通知。
                                    callback.onErrorResponsed(Callback.ERROR_CMD_FAILED, HttpURLConnection.HTTP_OK);
                                }
                            } else {
                                // MAX_RETRY超えたのでエラー通知。
                                callback.onErrorResponsed(Callback.ERROR_CMD_FAILED, HttpURLConnection.HTTP_OK);
                            }
                        } else {
                            callback.onErrorResponsed(Callback.ERROR_CMD_FAILED, HttpURLConnection.HTTP_OK);
                        }
                    }
                } else {
                    callback.onErrorResponsed(Callback.ERROR_CMD_FAILED, HttpURLConnection.HTTP_OK);
                }
            } else {
                // A non-string or unparsable reply is a response error.
                callback.onErrorResponsed(Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
            }
        }
    }

}
