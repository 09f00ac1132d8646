/*
 * Downloads one item to a File over a file-writing HTTP client and passes progress and the outcome
 * to a single Callback. get builds a GET command set from a path and hands it to the base class.
 * The base class then reports back through the overridden hooks: onResponseStarted,
 * onResponseProgress, and either onResponseCompleted or an error hook. Progress values depend on
 * onResponseStarted having stored the total size first, and the MIME type it keeps is the one
 * passed on at completion. Each hook runs the superclass version before notifying the callback, if
 * one was given.
 */
package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientDownloader;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * ネットワーク通信ライブラリを使用してコンテンツのダウンロードを行う<br/>
 * リクエストの実行はコンストラクタで渡した[MediaDownloadHttpImpl.Callback]を用いて行う
 */
public class MediaDownloadHttpImpl extends HttpBaseFunction {

    /** ログ設定用 */
    private static final boolean D = false;

    /** デバッグログ用TAG */
    private static final String TAG = "EVERIO MediaDownloadHttpImpl";

    /** 進捗の最小値 */
    private static final int PROGRESS_MIN = 0;

    /** 進捗の最大値 */
    private static final int PROGRESS_MAX = 100;


    /** レスポンスのmimeタイプ文字列 */
    private String mimeType;

    /** ダウンロードサイズの最大値 */
    private long sizeMax;

    /** 進捗の一時保存値 */
    private int prevProgress;

    /** コンストラクタで渡された[MediaDownloadHttpImpl.Callback]を保持する */
    final private MediaDownloadHttpImpl.Callback callback;

    /**
     * コンテンツのダウンロードを行うためのリスナーインターフェース
     * <p>
     * リクエストの実行は{@link #get(String)}を使用して行う<br/>
     * リクエストの結果は{@link #onResponsed(File, String)}、または {{@link #onErrorResponsed(int, int)}
     * を使用して通知される<br/>
     * 処理の進捗状況は{@link #onResponseProgress(int, int)}を使用して通知される<br/>
     */
    public interface Callback extends HttpBaseFunction.Callback {
        /**
         * リクエストに対するレスポンスを受け取ったことを通知する
         * @param result ダウンロードしたファイル
         * @param mimeType mimeタイプ文字列
         */
        abstract public void onResponsed(File result, String mimeType);

        /**
         * 進捗状況を受け取ったことを通知する
         * @param progress 進捗状況
         * @param max 100
         */
        abstract public void onResponseProgress(int progress, int max);
    }

    /**
     * インスタンス生成
     * @param client HTTPクライアントライブラリ
     * @param cb         コールバック
     */
    public MediaDownloadHttpImpl(HttpClientDownloader client, Callback cb) {
        super(client);
        callback = cb;
    }

    /**
     * コンテンツのダウンロード実行
     * @param  pathFile      ダウンロードコンテンツのURLパス
     *
     * @return true:成功 false:失敗
     */
    public boolean get(String pathFile) {

            boolean ret = false;
            // A null command set means nothing is sent, and get returns false without any
            // callback.
            String[] cmdset =  CommandBuilder.toStringGet(pathFile);

            // コンテンツのダウンロード実行
            if (cmdset != null) {
                ret = requestGet(cmdset, 0);
            } else {
                ret = false;
            }

        return ret;
    }

    @Override
    public void onRequestError() {
        super.onRequestError();

        if (callback != null) {
            // A request failure has no HTTP status, so 0 is passed as the code.
            callback.onErrorResponsed(Callback.ERROR_REQUEST, 0);
        }
    }

    @Override
    public void onResponseError(int httpstatus) {
        super.onResponseError(httpstatus);

        if (callback != null) {
            // The server's HTTP status is passed through unchanged.
            callback.onErrorResponsed(Callback.ERROR_RESPONSE, httpstatus);
        }
    }

    @Override
    public void onResponseCompleted(Object recv) {
        super.onResponseCompleted(recv);

        if(callback != null) {
            // Any result that is not a File, including null, is reported as a response error with
            // HTTP 200, because the server did answer.
            if (recv instanceof File) {
                callback.onResponsed((File)recv, mimeType);
            } else {
                callback.onErrorResponsed(Callback.ERROR_RESPONSE, HttpURLConnection.HTTP_OK);
            }
        }
    }

    @Override
    public void onResponseStarted(String mimetype, long sizeMax_) {
        super.onResponseStarted(mimetype, sizeMax_);

        sizeMax = sizeMax_;
        prevProgress = PROGRESS_MIN;

        if(mimetype != null){
            // A copy of the MIME type is kept so that onResponseCompleted can pass it on; a null
            // type stays null.
            this.mimeType = new String(mimetype);
        } else {
            this.mimeType = null;
        }

        if (callback != null) {
            // Reports 0 of 100 at once, so the listener sees the start before any bytes arrive.
            callback.onResponseProgress(PROGRESS_MIN, PROGRESS_MAX);
        }
    }


    @Override
    public void onResponseProgress(long get, Object recv) {
        super.onResponseProgress(get, recv);

        // Bytes received are scaled to a percentage with long arithmetic, multiplying before
        // dividing to keep precision. For example, 512 of 2048 bytes gives 512*100/2048 = 25.
        int temp = (int)(get * PROGRESS_MAX / sizeMax);
        if (callback != null) {
            callback.onResponseProgress(temp, PROGRESS_MAX);
            prevProgress = temp;
        }

    }


}
