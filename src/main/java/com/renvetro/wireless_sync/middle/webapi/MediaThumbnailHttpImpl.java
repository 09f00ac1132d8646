package com.renvetro.wireless_sync.middle.webapi;

import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientInputStream;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * ネットワーク通信ライブラリを使用してサムネイル画像のダウンロードを行う<br/>
 * リクエストの実行はコンストラクタで渡した[MediaThumbnailHttpImpl.Callback]を用いて行う
 */
public class MediaThumbnailHttpImpl extends HttpBaseFunction {

    /** ログ設定用 */
    private static final boolean D = false;

    /** デバッグログ用TAG */
    private static final String TAG = "EVERIO MediaThumbnailHttpImpl";

    /** リクエスト時のID */
    private int requestMediaId;

    /** コンストラクタで渡された[MediaThumbnailHttpImpl.Callback]を保持する */
    final private MediaThumbnailHttpImpl.Callback callback;


    /**
     * サムネイル画像のダウンロードを行うためのリスナーインターフェース
     * <p>
     * リクエストの実行は{@link #get(String, int, int, int)}を使用して行う<br/>
     * リクエストの結果は{@link #onResponsed(int, InputStream)}、または {{@link #onErrorResponsed(int, int, int)}
     * を使用して通知される
     */
    public interface Callback extends HttpBaseFunction.Callback {
        /**
         * リクエストに対するレスポンスを受け取ったことを通知する
         * @param mediaID           メディアID
         * @param ins           サムネイル画像ファイルのInputStream
         */
        abstract public void onResponsed(int mediaID, InputStream ins);

        /**
         * エラー発生通知
         * @param mediaID           メディアID
         * @param type  エラータイプ
         * @param errorCode HTTP Status Code
         */
        abstract public void onErrorResponsed(int mediaID, int type, int errorCode);
    }

    /**
     * インスタンス生成
     * @param client HTTPクライアントライブラリ
     * @param cb         コールバック
     */
    public MediaThumbnailHttpImpl(HttpClientInputStream client, Callback cb) {
        // Keeps the listener; all results carry the media ID stored by get.
        super(client);
        callback = cb;
    }

    /**
     * サムネイルのダウンロード実行
     * @param fileName         ダウンロードファイル
     * @param mediaID          画像のID
     * @param type             画像のタイプ
     * @param id               サムネイル位置
     *
     * @return true:成功 false:失敗
     */
    public boolean get(String fileName, int mediaID, int type, int id) {

        boolean ret = false;

        // 現在動作中の場合は、要求を処理しない
        if(true == isIdle()){

            // The ID is stored before the request so every callback for it reports this ID.
            // Because of the isIdle guard, a busy instance returns false with no callback and
            // leaves the running request's ID untouched.
            requestMediaId = mediaID;
            //指定されたURLよりサムネイル画像の取得
            String[] cmdset = CommandBuilder.toStringGetThumbnail(fileName, type, id);
            if (cmdset != null) {
                // If cmdset is null, get returns false and no callback follows.
                ret = requestGet(cmdset, 0);
            }
        }
        return ret;
    }

    /**
     * The request could not be sent: reported as type 0 with code 0, preceded by the stored media
     * ID.
     */
    @Override
    public void onRequestError() {
        super.onRequestError();

        if (callback != null) {
            callback.onErrorResponsed(requestMediaId, 0, 0);
        }
    }

    /**
     * An error status is reported as type 1 with that status, for the stored media ID.
     */
    @Override
    public void onResponseError(int httpstatus) {
        super.onResponseError(httpstatus);

        if (callback != null) {
            callback.onErrorResponsed(requestMediaId, 1, httpstatus);
        }
    }

    /**
     * Status was 200 but the result is not an InputStream: reported as type 1 with HTTP_OK.
     */
    @Override
    public void onResponseCompleted(Object recv) {
        super.onResponseCompleted(recv);

        if(callback != null) {
            if (recv instanceof InputStream) {
                callback.onResponsed(requestMediaId, (InputStream)recv);
            } else {
                callback.onErrorResponsed(requestMediaId, 1, HttpURLConnection.HTTP_OK);
            }
        }
    }

}
