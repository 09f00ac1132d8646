/*
 * Repeats a GET on a session path at a set period through the periodic HTTP base class and reports
 * the cookie store after each reply. start fixes the path, falling back to a default when given
 * null, and passes the period to the base class. onRequest then builds the GET from the stored
 * path on each round. Every reply is accepted and reported through onUpdate. Retry failures and
 * response failures both end as onError, and a stop ends as onStopped.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.http.HttpPeriodicFunction;
import com.renvetro.wireless_sync.platform.http.ParcelableCookieStore;

/**
 * ネットワーク通信ライブラリを使用してセッションのクッキーの更新を定期的に行う<br/>
 * リクエストの実行はコンストラクタで渡した[SessionUpdateHttpImpl.Callback]を用いて行う
 */
public class SessionUpdateHttpImpl extends HttpPeriodicFunction {

    /** ログ設定用 */
    private static final boolean D = false;

    /** デバッグログ用TAG */
    private static final String TAG = "EVERIO SessionUpdateHttpImpl";


    /** セッション更新先コマンドパス */
    private String requestPath = null;

    /** コンストラクタで渡された[SessionUpdateHttpImpl.Callback]を保持する */
    final private SessionUpdateHttpImpl.Callback callback;

    /**
     * 定期的にセッションのクッキーの更新を通知するためのリスナーインターフェース
     * <p>
     * 定期処理の実行は{@link #start(int, String)}を使用して行う<br/>
     * 定期処理の結果は{@link #onUpdate(ParcelableCookieStore)}、または {{@link #onStopped()}、{@link #onError()}
     * を使用して通知される<br/>
     */
    public interface Callback {
        /**
         * 定期処理停止を通知する
         */
        abstract public void onStopped();
        /**
         * リクエストに対するレスポンスを受け取ったことを通知する
         * @param cookie 取得したクッキー
         */
        abstract public void onUpdate(ParcelableCookieStore cookie);

        /**
         * 異常停止を通知する
         */
        abstract public void onError();
    }

    /**
     * インスタンス生成
     * @param client HTTPクライアントライブラリ
     * @param cb         コールバック
     */
    public SessionUpdateHttpImpl(HttpClientString client, SessionUpdateHttpImpl.Callback cb) {
        super(client);
        callback = cb;
    }

    /**
     * 定期処理の開始
     * <p>
     * 開始に成功した場合、{@link #onUpdate(ParcelableCookieStore)}、{@link #onStopped()}、{@link #onError()}を通知する<br/>
     * 開始に失敗した場合、通知しない<br/>
     * @param period セッション更新間隔
     * @param reqPath セッション更新先コマンドパス
     *
     * @return true:成功 false:失敗
     */
    public boolean start(int period, String reqPath) {
        // The path is stored before the base class starts, because onRequest reads it for every
        // request. A new start replaces the path of any earlier run.
        if(reqPath == null) {
            // 指定がない場合はデフォルトのパスを使用する
            this.requestPath = "/start.php";
        } else {
            // 指定されたパスを使用する
            this.requestPath = new String(reqPath);
        }

        return super.start(0, period);
    }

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
        // Rebuilt on each round from the stored path rather than cached.
        String[] cmd = CommandBuilder.toStringGet(this.requestPath);
        return cmd;
    }

    @Override
    public boolean onResponse(Object recv) {
        // The reply body is ignored. The listener gets the client's cookie store after the reply,
        // and true is returned in every case.
        boolean ret = true;
        if (callback != null) {
            callback.onUpdate(getCookieStore());
        }

        return ret;
    }

    @Override
    public void onRetryErrorStopped() {
        // 動作中にリトライエラーが発生。異常動作に対して割込み通知する。
        if (callback != null) {
            // Reports only that the run failed; no reason is passed to the listener.
            callback.onError();
        }
    }

    @Override
    public void onResponseErrorStopped(int responseCode) {
        // 動作中にレスポンスエラーが発生。異常動作に対して割込み通知する。
        if (callback != null) {
            // The response code is dropped, so this failure looks the same to the listener as a
            // retry failure.
            callback.onError();
        }
    }


}
