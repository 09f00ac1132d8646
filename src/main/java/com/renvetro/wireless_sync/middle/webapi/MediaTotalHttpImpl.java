/*
 * Asks the server for the total media count and the latest date, and reports them to a Callback.
 * get builds a POST command and sends it. The result arrives in onResponseCompleted, which parses
 * the string reply with CommandParser. Failures are split three ways: transport errors as
 * ERROR_REQUEST, HTTP errors or unparsable replies as ERROR_RESPONSE, and a parsed reply of the
 * wrong kind or without success as ERROR_CMD_FAILED.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;

import java.net.HttpURLConnection;

/**
 * ネットワーク通信ライブラリを使用して動画・静音声の件数・日時の取得を行う<br/>
 * リクエストの実行はコンストラクタで渡した[MediaTotalHttpImpl.Callback]を用いて行う
 */
public class MediaTotalHttpImpl extends HttpBaseFunction {

    /** ログ設定用 */
    private static final boolean D = false;

    /** デバッグログ用TAG */
    private static final String TAG = "EVERIO MediaTotalHttpImpl";


    /** コンストラクタで渡された[MediaTotalHttpImpl.Callback]を保持する */
    final private MediaTotalHttpImpl.Callback callback;


    /**
     * 動画・静音声の件数・日時の取得を行うためのリスナーインターフェース
     * <p>
     * リクエストの実行は{@link #get()}を使用して行う<br/>
     * リクエストの結果は{@link #onResponsed(int, String)}、または {{@link #onErrorResponsed(int, int)}
     * を使用して通知される<br/>
     */
    public interface Callback extends HttpBaseFunction.Callback {
        /** 内部リクエスト失敗エラー */
        public static final int ERROR_CMD_FAILED = 10;

        /**
         * リクエストに対するレスポンスを受け取ったことを通知する
         * @param countMax   動画・静音声のトータル件数
         * @param latestDate 最新動画・静音声の撮影日時
         */
        abstract public void onResponsed(int countMax, String latestDate);
    }

    /**
     * インスタンス生成
     * @param client HTTPクライアントライブラリ
     * @param cb         コールバック
     */
    public MediaTotalHttpImpl(HttpClientString client, Callback cb) {
        super(client);
        callback = cb;
    }

    /**
     * 動画・静音声の件数・日時の取得実行
     *
     * @return true:成功 false:失敗
     */
    public boolean get() {

        // コマンド生成
        String[] cmd =  CommandBuilder.toStringGetMediaTotal();

        // The boolean only tells whether the request was handed off; the count and date arrive
        // later through onResponseCompleted.
        return requestPost(cmd, 0);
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
                    parser = new CommandParser((String) recv);
                } catch (IllegalArgumentException e) {
                    // ここで例外が発生した場合はnullのまま
                }
            }

            if (parser != null) {
                // Both checks must pass; a success reply for a different command still counts as
                // ERROR_CMD_FAILED.
                if (parser.isGetMediaTotal() && parser.isSuccess()) {
                    callback.onResponsed(parser.getMediaTotalCount(), parser.getMediaTotalDate());
                } else {
                    callback.onErrorResponsed(Callback.ERROR_CMD_FAILED, HttpURLConnection.HTTP_OK);
                }
            } else {
                // HTTP 200 is reported because the server answered; only the body was not a string
                // or could not be parsed.
                callback.onErrorResponsed(Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
            }
        }
    }

}
