/*
 * Runs a repeating GET of a multipart stream through the periodic HTTP base class and passes each
 * received object to a Callback. start stores the command path and starts the base class.
 * onRequest then builds the GET for that path, and onResponseProgress hands each progress object
 * on as an InputStream. A stop ends in onStopped; retry failures and response errors both end in
 * onErrorStopped.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpClientMultipart;
import com.renvetro.wireless_sync.platform.http.HttpPeriodicFunction;

import java.io.InputStream;

/**
 * ネットワーク通信ライブラリを使用して取得したmultipartデータを定期的に通知する<br/>
 * リクエストの実行はコンストラクタで渡した[MultipartDataHttpImpl.Callback]を用いて行う
 */
public class MultipartDataHttpImpl extends HttpPeriodicFunction {

    /** ログ設定用 */
    private static final boolean D = false;

    /** デバッグログ用TAG */
    private static final String TAG = "EVERIO MultipartDataHttpImpl";

    /** コンストラクタで渡された[MultipartDataHttpImpl.Callback]を保持する */
    final private MultipartDataHttpImpl.Callback callback;

    /** アクセス先コマンドパス文字列 */
    private String cmdPath;

    /**
     * 定期的に取得したmultipartデータを通知するためのリスナーインターフェース
     * <p>
     * リクエストの実行は{@link #start(String)}を使用して行う<br/>
     * 定期処理の終了は{@link #stop()}を使用して行う<br/>
     * 定期処理の結果は{@link #onUpdate(InputStream)}、または {{@link #onStopped()}、{@link #onErrorStopped()}
     * を使用して通知される<br/>
     */
    public interface Callback {
        /**
         * 定期処理終了を通知する
         */
        abstract public void onStopped();
        /**
         * リクエストに対するレスポンスを受け取ったことを通知する
         * @param data multipartデータ
         */
        abstract public void onUpdate(InputStream data);

        /**
         * 定期処理異常終了を通知する
         */
        abstract public void onErrorStopped();
    }

    /**
     * インスタンス生成
     * @param client HTTPクライアントライブラリ
     * @param cb         コールバック
     */
    public MultipartDataHttpImpl(HttpClientMultipart client, Callback cb) {
        super(client);
        callback = cb;
        cmdPath = null;
    }

    /**
     * 定期処理の開始;
     * <p>
     * 開始に成功した場合、{@link #onUpdate(InputStream)}、{@link #onStopped()}、{@link #onErrorStopped()}を通知する<br/>
     * 開始に失敗した場合、通知しない<br/>
     * @param newCmdPath   アクセス先コマンドパス文字列
     *
     * @return true:成功 false:失敗
     */
    public boolean start(String newCmdPath) {
        boolean ret = false;

        // A null path keeps the one from an earlier start, so start(null) runs again with the last
        // path. If no path was ever given, nothing starts and false is returned.
        if(newCmdPath != null) {
            this.cmdPath = new String(newCmdPath);
        }

        if(this.cmdPath != null) {
            ret =  super.start(0, 0);
        }

        return ret;
    }

    /**
     * 定期処理の停止
     */
    public void stop() {
        super.stop();
    }

    @Override
    public void onStopped() {
        if (callback != null) {
            callback.onStopped();
        }
    }

    @Override
    public String[] onRequest() {

        // Reads cmdPath each time, so the path stored by the latest start is the one requested.
        return CommandBuilder.toStringGet(cmdPath);
    }

    @Override
    public boolean onResponse(Object object) {
        // Every response is accepted; the data itself is delivered through onResponseProgress.
        return true;
    }

    @Override
    public void onRetryErrorStopped() {
        if (callback != null) {
            callback.onErrorStopped();
        }
    }

    @Override
    public void onResponseErrorStopped(int code) {
        // The code is not passed on, so retry failures and response failures look the same to the
        // listener.
        if (callback != null) {
            callback.onErrorStopped();
        }
    }

    @Override
    public void onResponseProgress(long nowPos, Object object) {
        if (callback != null) {
            InputStream data = null;
            // An object that is not an InputStream is still delivered, as null, so the listener
            // must check for null.
            if (object instanceof InputStream) {
                data = (InputStream)object;
            }
            callback.onUpdate(data);
        }
    }
}
