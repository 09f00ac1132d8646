/*
 * Opens and closes a session with HEAD requests and reports the resulting cookie store to a
 * Callback. get sends the cookie command and clears the finishing flag. session_finish sends the
 * finish command with the flag set, so its completed reply is not reported as a new session.
 * Errors are reported in both cases: HTTP 401 becomes onAuthErrorResponsed, and other failures
 * become onErrorResponsed. The volatile flag is the state shared between callers and the reply
 * hooks.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientString;
import com.renvetro.wireless_sync.platform.http.ParcelableCookieStore;

import java.net.HttpURLConnection;

/**
 * ネットワーク通信ライブラリを使用してセッション状態の更新を行う<br/>
 * リクエストの実行はコンストラクタで渡した[SessionHttpImpl.Callback]を用いて行う
 */
public class SessionHttpImpl extends HttpBaseFunction {

    /** ログ設定用 */
    private static final boolean D = false;

    /** デバッグログ用TAG */
    private static final String TAG = "EVERIO SessionHttpImpl";


    /** コンストラクタで渡された[SessionHttpImpl.Callback]を保持する */
    final private SessionHttpImpl.Callback callback;

    /** Set by session_finish, whose reply confirms no session. */
    private volatile boolean finishing;

    /**
     * セッション状態の更新を行うためのリスナーインターフェース
     * <p>
     * リクエストの実行は{@link #get()}を使用して行う<br/>
     * リクエストの結果は{@link #onResponsed(ParcelableCookieStore)}、または {{@link #onErrorResponsed(int, int)}
     * {@link #onAuthErrorResponsed()}を使用して通知される<br/>
     */
    public interface Callback extends HttpBaseFunction.Callback {

        /**
         * リクエストに対するレスポンスを受け取ったことを通知する
         * @param cookie 取得したクッキー
         */
        abstract public void onResponsed(ParcelableCookieStore cookie);

        /**
         * 認証エラーが発生したことを通知する
         */
        abstract public void onAuthErrorResponsed();

    }

    /**
     * インスタンス生成
     * @param client HTTPクライアントライブラリ
     * @param cb         コールバック
     */
    public SessionHttpImpl(HttpClientString client, SessionHttpImpl.Callback cb) {
        super(client);
        callback = cb;
    }

    /**
     * セッション状態更新リクエスト実行
     *
     * @return true:成功 false:失敗
     */
    public boolean get() {
        boolean ret = false;
        String[] cmd = CommandBuilder.toStringGetCookie();
        // Clearing the flag before sending means this reply, once complete, delivers the cookie
        // store.
        finishing = false;
        ret = requestHead(cmd, 0);

        return ret;
    }
    /**
     * セッション状態を解除
     */
    public void session_finish() {
        String[] cmd = CommandBuilder.toStringSessionFinish();
        // The return value is ignored. A completed finish is not reported as a session.
        finishing = true;
        requestHead(cmd, 0);
    }
    public void stop() {
        // Aborts through the base class; this hook sends no callback of its own.
        super.abort();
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
            switch (httpstatus) {
                // 401 is split out so the listener can handle an authentication failure apart from
                // other HTTP errors.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    callback.onAuthErrorResponsed();
                    break;
                default:
                    callback.onErrorResponsed(Callback.ERROR_RESPONSE, httpstatus);
                    break;
            }
        }
    }

    @Override
    public void onResponseCompleted(Object recv) {
        super.onResponseCompleted(recv);

        // A finish reply is skipped here, but its request and HTTP errors still reach the callback
        // through the hooks above.
        if(callback != null && !finishing) {
            // The cookies are taken from the base class's cookie store at completion time.
            callback.onResponsed(getCookieStore());
        }
    }
}
